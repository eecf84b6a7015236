package evrodor.filter;

/**
 * Gives the same answer for every article: "always" and "never" rules.
 */
public class ConstantRule implements FilterRule {
	private boolean result;
	public ConstantRule(boolean result) {
		this.result = result;
	}
	public boolean matches(FilterItem fi) {
		return result;
	}

}
