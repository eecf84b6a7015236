/*
 * Builds filter chains from configuration properties and describes every rule type for editing.
 * The constructor fills a shared static map from type key to FilterProperties once. buildFilter
 * reads a count, then an action and a numbered list of typed rules for each filter. It wraps each
 * filter's rules in a RuleFilter whose bucket is the action, and returns a ChainFilter over them.
 * The listing and lookup methods read that same map.
 */
package evrodor.filter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FilterFactory {
	/**
	 * Shared across instances and filled by the first constructor call; its keys are the same type
	 * strings buildFilter recognizes.
	 */
	public static Map props = null; // Filter description static object
	public FilterFactory() {
		// Only the first construction populates the map; later instances reuse it.
		if (props == null) {
			//	 Prepare filter descriptions
			props = new HashMap();
			props.put("subject", new FilterProperties("Subject rule", "subject", 
					new String[] {"subject"}, new String[] {"Subject"}, new boolean[] {false}));
			props.put("subjectsubstring", new FilterProperties("Subject substring rule", "subjectsubstring",
					new String[] {"substring"}, new String[] {"Substring"}, new boolean[] {false}));
			props.put("esub", new FilterProperties("Esub rule", "esub",
					new String[] {"subject", "esub"}, new String[] {"Subject", "Encrypt-Subject"}, new boolean[] {false, false}));
			// The -1 defaults for from and to are what SizeRule and LinesRule read as an open
			// bound.
			props.put("size", new FilterProperties("Size rule (bytes)", "size",
					new String[] {"from", "to"}, new String[] {"Minimal size", "Maximal size"}, new boolean[] {true, true},
                    new String[] {"-1", "-1"}));
            props.put("lines", new FilterProperties("Lines rule", "lines",
                    new String[] {"from", "to"}, new String[] {"Minimal lines", "Maximal lines"}, new boolean[] {true, true},
                    new String[] {"-1", "-1"}));
            props.put("random", new FilterProperties("Random filter", "random", 
                    new String[] {"percent"}, new String[] {"Percentage"}, new boolean[] {true},
                    new String[] {"0"}));
		    props.put("always", new FilterProperties("All messages", "always", new String[] {}, new String[] {}, new boolean[] {}));
			props.put("never", new FilterProperties("No messages", "never", new String[] {}, new String[] {}, new boolean[] {}));
		} 
	}
	public Filter buildFilter(Properties prop, String prefix) {
		// Example: with prefix "f." and f.count=2, the actions come from f.0.action and
		// f.1.action, and filter 0's rules come from f.0.rule.count, f.0.rule.0.type and so on. A
		// missing count reaches parseInt as null and throws NumberFormatException.
		int cnt = Integer.parseInt(prop.getProperty(prefix+"count"));
		Filter[] filters = new Filter[cnt];
		for (int i=0;i<cnt;i++) {
			String action = prop.getProperty(prefix+i+".action");
			String rulepfx = prefix+i+".rule.";
			int rulecnt = Integer.parseInt(prop.getProperty(rulepfx+"count"));
			FilterRule[] rules = new FilterRule[rulecnt];
			for (int j=0;j<rulecnt;j++) {
				String type = prop.getProperty(rulepfx+j+".type");
				// Only a missing type gets its own message; a missing parameter becomes null, or a
				// NumberFormatException for the integer rules.
				if (type == null) throw new RuntimeException("Filter missing");
				if (type.equals("subject")) {
					rules[j] = new SubjectRule(prop.getProperty(rulepfx+j+".subject"));
				} else if (type.equals("subjectsubstring")) {
					rules[j] = new SubjectSubstringRule(prop.getProperty(rulepfx+j+".substring"));
				} else if (type.equals("esub")) {
					rules[j] = new EsubRule(prop.getProperty(rulepfx+j+".subject"), prop.getProperty(rulepfx+j+".esub"));
				} else if (type.equals("size")) {
					rules[j] = new SizeRule(Integer.parseInt(prop.getProperty(rulepfx+j+".from")), Integer.parseInt(prop.getProperty(rulepfx+j+".to")));
				} else if (type.equals("lines")) {
                    rules[j] = new LinesRule(Integer.parseInt(prop.getProperty(rulepfx+j+".from")), Integer.parseInt(prop.getProperty(rulepfx+j+".to")));
                } else if (type.equals("random")) {
                    rules[j] = new RandomRule(Integer.parseInt(prop.getProperty(rulepfx+j+".percent")));
                } else if (type.equals("always")) {
					rules[j] = new ConstantRule(true);
				} else if (type.equals("never")) {
					rules[j] = new ConstantRule(false);
                } else {
					throw new RuntimeException("Unknown Rule: "+type);
				}
			}
			// The action string becomes the bucket name returned when all of this filter's rules
			// match.
			filters[i] = new RuleFilter(action, rules);
		}
		// Filters are tried in index order, so the first matching filter in the configuration
		// decides the bucket.
		return new ChainFilter(filters);
	}
	
	public String[] getAllRuleTypes() {
		// The order follows HashMap iteration and is unspecified.
		String[] res = (String[])props.keySet().toArray(new String[props.keySet().size()]);
		return res;
	}

    public FilterProperties[] getAllRules() {
        FilterProperties[] res = (FilterProperties[])props.values().toArray(new FilterProperties[props.values().size()]);
        // Sorted by display name, so "All messages" comes before "Esub rule".
        Arrays.sort(res, new Comparator() {
            public int compare(Object o1, Object o2) {
                FilterProperties p1 = (FilterProperties)o1;
                FilterProperties p2 = (FilterProperties)o2;
                return p1.getFilterName().compareTo(p2.getFilterName());
            }
        });
        return res;
    }

	public FilterProperties getFilterProperties(String name) {
		// Returns null for an unknown type key.
		return (FilterProperties)props.get(name);
	}
	
	/**
	 * Takes a FilterProperties passed as Object and returns its type key; null in gives null out.
	 */
	public String getTypeFromDescription(Object desc) {
        if (desc == null) return null;
        FilterProperties fp = (FilterProperties)desc;
		return fp.getType();
	}
}
