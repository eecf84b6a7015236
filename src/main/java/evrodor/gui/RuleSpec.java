/*
 * Handle for one rule, addressed by filter and rule index, that reads the rule's type and
 * parameters from Settings on each call. A FilterFactory supplies the FilterProperties that format
 * them.
 */
package evrodor.gui;

import evrodor.Settings;
import evrodor.filter.FilterFactory;
import evrodor.filter.FilterProperties;

public class RuleSpec {

	private Settings sets;
	private int findex;
	private int rindex;
	private FilterFactory ff;

	public RuleSpec(int findex, int rindex)
	{
		this.findex = findex;
		this.rindex = rindex;
		sets = Settings.getInstance();
		ff = new FilterFactory();
	}

	public int getFilterIndex()
	{
		return findex;
	}

	public int getRuleIndex()
	{
		return rindex;
	}

	public String getType()
	{
		String pref = "filter."+findex+".rule."+rindex+".";
		return sets.get(pref+"type");
	}

	public FilterProperties getFilterProperties()
	{
		String type = getType();
		return ff.getFilterProperties(type);
	}

	public String toString()
	{
		String pref = "filter."+findex+".rule."+rindex+".";
		FilterProperties fp = getFilterProperties();
		// When no properties come back for the type, the list shows "<???>" instead of formatting.
		if (fp == null) return "<???>";
		return fp.formatValue(sets.getProperties(), pref);
	}

	public String getParamValue(int i)
	{
		return getFilterProperties().getParamValue(i,
			"filter."+findex+".rule."+rindex+".", sets.getProperties());
	}

}
