/*
 * Matches an article when the Esub engine's verify call accepts the configured subject, esub value
 * and the article's subject.
 */
package evrodor.filter;

import esub.Esub;

public class EsubRule implements FilterRule {
	private String subject;
	private String esub;
	private Esub esubEngine;
	public EsubRule(String subject, String esub) {
		this.subject = subject;
		this.esub = esub;
		esubEngine = Esub.getInstance();
	}
	public boolean matches(FilterItem fi) {
		return esubEngine.verify(subject, esub, fi.getSubject());
	}

}
