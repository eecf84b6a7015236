/*
 * List element that reads a filter's display name from Settings each time it is shown, falling
 * back to "No Name" when empty.
 */
package evrodor.gui;

import evrodor.Settings;

public class FilterSpec {

	private Settings sets;
	private int index;

	public FilterSpec(int index)
	{
		this.index = index;
		sets = Settings.getInstance();
	}

	public int getIndex() { return index; }

	public String toString()
	{
		String name = sets.get("filter."+index+".name", "");
		if (name.equals(""))
		{
			name = "No Name";
		}
		return name;
	}

}
