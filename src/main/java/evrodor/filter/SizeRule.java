/*
 * Matches article byte sizes within from..to inclusive, where -1 for either bound disables that
 * check.
 */
package evrodor.filter;

public class SizeRule implements FilterRule {
	private int from;
	private int to;
	public SizeRule(int from, int to) {
		this.from = from;
		this.to = to;
	}
	public boolean matches(FilterItem fi) {
        int size = fi.getSize();
		return (from == -1 || size >= from) && (to == -1 || size <= to);
	}

}
