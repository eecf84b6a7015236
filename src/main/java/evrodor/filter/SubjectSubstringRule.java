/*
 * Matches when the configured text occurs anywhere in the article subject, case-sensitively.
 */
package evrodor.filter;

public class SubjectSubstringRule implements FilterRule {
	private String substring;
	public SubjectSubstringRule(String substring) {
		this.substring = substring;
	}
	public boolean matches(FilterItem fi) {
		return fi.getSubject().indexOf(substring) != -1;
	}

}
