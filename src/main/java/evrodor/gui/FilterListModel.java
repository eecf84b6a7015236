/*
 * Shows the filters kept in the shared Settings under "filter.N." keys as a Swing list, with
 * "filter.count" holding how many there are. Elements are built on demand as FilterSpec views by
 * index, so the model keeps no filter data itself. Adding, swapping and removing edit the settings
 * keys and then fire list events so views repaint.
 */
package evrodor.gui;

import evrodor.Settings;

import javax.swing.AbstractListModel;

public class FilterListModel extends AbstractListModel {

	private Settings sets;

	/**
	 * Count last announced to listeners; refresh uses it to remove exactly the rows it added
	 * before.
	 */
	int lastSize = 0;

	public FilterListModel()
	{
		sets = Settings.getInstance();
	}

	public int getSize()
	{
		return lastSize;
	}

	public Object getElementAt(int index)
	{
		return new FilterSpec(index);
	}

	public void refresh()
	{
		if (lastSize > 0) fireIntervalRemoved(this, 0, lastSize - 1);
		lastSize = Integer.parseInt(sets.get("filter.count", "0"));
		if (lastSize > 0) fireIntervalAdded(this, 0, lastSize - 1);
	}

	public void addFilter()
	{
		int size = Integer.parseInt(sets.get("filter.count", "0"));
		sets.put("filter.count", (size+1)+"");
		String prefix = "filter."+size+".";
		sets.put(prefix+"name", "<new Filter>");
		sets.put(prefix+"action", "no");
		sets.put(prefix+"rule.count", "1");
		sets.put(prefix+"rule.0.type", "never");

		lastSize = size + 1;
		fireIntervalAdded(this, size, size);
	}

	public void swapFilters(int index, int index2)
	{
		// The swap goes through a temporary prefix in three steps, because renaming one index
		// straight onto the other would mix the two filters' keys.
		sets.renamePrefix("filter."+index+".", "filter.XXX.");
		sets.renamePrefix("filter."+index2+".", "filter."+index+".");
		sets.renamePrefix("filter.XXX.", "filter."+index2+".");
		fireContentsChanged(this, index, index2);
	}

	public void removeFilter(int index)
	{
		if (index == -1)
		{
			return;
		}
		int size = Integer.parseInt(sets.get("filter.count", "0"));
		sets.removePrefix("filter."+index+".");
		for (int i=index+1; i<lastSize; i++)
		{
			sets.renamePrefix("filter."+i+".", "filter."+(i-1)+".");
		}
		sets.put("filter.count", (size-1)+"");
		refresh();
	}

}
