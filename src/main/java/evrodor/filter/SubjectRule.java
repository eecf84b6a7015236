/*
 * Matches only when the article subject equals the configured subject exactly, case-sensitively.
 */
package evrodor.filter;

public class SubjectRule implements FilterRule {
	private String subject;
	public SubjectRule(String subject) {
		this.subject = subject;
	}
	public boolean matches(FilterItem fi) {
		return fi.getSubject().equals(subject);
	}

}
