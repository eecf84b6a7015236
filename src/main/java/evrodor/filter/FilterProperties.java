/*
 * Describes one rule type for display and editing: its name, its type key and parallel arrays of
 * parameter names, descriptions, integer flags and defaults, all indexed by parameter position.
 * Parameter values live in a Properties object under prefix+paramName. With a prefix such as
 * "f.0.rule.1.", these keys match the ones buildFilter reads for that rule.
 */
package evrodor.filter;

import java.util.Properties;

public class FilterProperties {
    private int paramCount;
    private String[] paramName;
    private String[] paramDescription;
    private String name;
    private String type;
    private boolean[] isInteger;
    private String[] defaults;

    public FilterProperties(String name, String type, String[] paramName, String[] paramDescription, boolean[] isInteger) {
        this(name, type, paramName, paramDescription, isInteger, null);
    }

    public FilterProperties(String name, String type, String[] paramName, String[] paramDescription, boolean[] isInteger, String[] defaults) {
        this.name = name;
		this.type = type;
        this.paramName = paramName;
        this.paramDescription = paramDescription;
        this.isInteger = isInteger;

        // Without defaults, each parameter defaults to an empty string; the other arrays are
        // indexed by the same positions, so they need at least paramName's length.
        if (defaults == null) {
            this.defaults = new String[paramName.length];
            for (int i = 0; i < this.defaults.length; i++) {
                this.defaults[i] = "";
            }
        } else {
            this.defaults = defaults;
        }
    }

    public String getFilterName() {
        return name;
    }

    public boolean isInteger(int i) {
        return isInteger[i];
    }

    public int getParamCount() {
        return paramName.length;
    }

    public String getParamName(int i) {
        return paramName[i];
    }

    public String getDefault(int i) {
        return defaults[i];
    }

    public String getParamDescription(int i) {
        return paramDescription[i];
    }

	public String getType() {
		return type;
	}

	public String getParamValue(int i, String prefix, Properties p) {
		return p.getProperty(prefix+getParamName(i));
	}

	public void setParamValue(int i, String prefix, Properties p, String value) {
		p.setProperty(prefix+getParamName(i), value);
	}

	/**
	 * Example: a size rule with from=100 and to=-1 gives Size rule (bytes) (100, -1); non-integer
	 * values are quoted, so an unset subject shows as "null".
	 */
	public String formatValue(Properties props, String prefix) {
		StringBuffer sb = new StringBuffer(name);
		if (getParamCount() > 0) {
			sb.append(" (");
			for (int i=0;i<getParamCount();i++) {
				if (i != 0) sb.append(", ");
				String value = getParamValue(i, prefix, props);
				if (!isInteger[i]) value = "\""+value+"\"";
				sb.append(value);
			}
			sb.append(")");
		}
		return sb.toString();
	}

	public String toString() {
		return name;
	}
}
