/*
 * List model for the rules of one filter at a time, read from Settings keys "filter.F.rule.N."
 * with "filter.F.rule.count" as the count. refresh(fIndex) picks the filter, and -1 gives an empty
 * list. Adding and removing change the settings and then fire events, as the filter list does.
 */
package evrodor.gui;

import evrodor.Settings;

import javax.swing.AbstractListModel;

public class RuleListModel extends AbstractListModel {

	private Settings sets;

	private int lastSize = 0;

	/**
	 * -1 means no filter is selected; addRule and removeRule work on whatever index was last
	 * passed to refresh.
	 */
	private int filterIndex = -1;

	public RuleListModel()
	{
		sets = Settings.getInstance();
	}

	public int getSize()
	{
		return lastSize;
	}

	public Object getElementAt(int index)
	{
		return new RuleSpec(filterIndex, index);
	}

	public void refresh(int fIndex)
	{
		if (lastSize > 0) fireIntervalRemoved(this, 0, lastSize - 1);
		filterIndex = fIndex;
		if (fIndex == -1)
		{
			lastSize = 0;
		} else {
			lastSize = Integer.parseInt(sets.get("filter."+fIndex+".rule.count", "0"));
		}
		if (lastSize > 0) fireIntervalAdded(this, 0, lastSize - 1);
	}

	/**
	 * Repaints just this one row, so its text is read again from Settings.
	 */
	public void refreshItem(int filter, int item)
	{
		// TODO what if item was changed by another filter?
		fireContentsChanged(this, item, item);
	}

	public void addRule()
	{
		int size = Integer.parseInt(sets.get("filter."+filterIndex+".rule.count", "0"));
		sets.put("filter."+filterIndex+".rule.count", (size+1)+"");
		String prefix = "filter."+filterIndex+".rule."+size+".";
		sets.put(prefix+"type", "never");

		lastSize = size + 1;
		fireIntervalAdded(this, size, size);
	}

	public void removeRule(int index)
	{
		if (index == -1)
		{
			return;
		}
		String pfx = "filter."+filterIndex+".rule.";
		int size = Integer.parseInt(sets.get(pfx+"count", "0"));
		sets.removePrefix(pfx+index+".");
		for (int i=index+1; i<lastSize; i++)
		{
			sets.renamePrefix(pfx+i+".", pfx+(i-1)+".");
		}
		sets.put(pfx+"count", (size-1)+"");
		refresh(filterIndex);
	}

}
