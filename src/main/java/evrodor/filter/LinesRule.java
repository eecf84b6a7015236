/*
 * Matches when the article's line count lies within from..to inclusive; -1 on either bound leaves
 * that side open.
 */
package evrodor.filter;

public class LinesRule implements FilterRule {
    private int from;
    private int to;
    public LinesRule(int from, int to) {
        this.from = from;
        this.to = to;
    }
    public boolean matches(FilterItem fi) {
        int lines = fi.getLines();
        return (from == -1 || lines >= from) && (to == -1 || lines <= to);
    }

}
