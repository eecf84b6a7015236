/*
 * Returns its bucket only when every rule matches, stopping at the first failing rule; with no
 * rules, the bucket is always returned.
 */
package evrodor.filter;

public class RuleFilter implements Filter {
	private FilterRule[] rules;
	private String bucket;
	public RuleFilter(String bucket, FilterRule[] rules) {
		this.bucket = bucket;
		this.rules = rules;
	}
	public RuleFilter(String bucket, FilterRule rule) {
		this(bucket, new FilterRule[] {rule});
	}
	public String getBucket(FilterItem fi) {
		boolean matching = true;
		for (int i=0;i<rules.length;i++) {
            matching = rules[i].matches(fi);
			if (!matching) break;
		}
		return matching ? bucket : null;
	}

}
