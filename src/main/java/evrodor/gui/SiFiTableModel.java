/*
 * Table model over a plain array of three-string rows for the Subject, Encrypt-Subject and Target
 * columns. setData replaces all rows at once, and rows are added or removed by copying into a new
 * array; setDataAt edits a row in place without firing an event.
 */
package evrodor.gui;

import javax.swing.table.AbstractTableModel;

public class SiFiTableModel extends AbstractTableModel {

	private String[][] data;

	public SiFiTableModel()
	{
		data = new String[0][3];
	}

	public int getColumnCount()
	{
		return 3;
	}

	public int getRowCount()
	{
		return data.length;
	}

	public String getColumnName(int col)
	{
		String columns[] = { "Subject", "Encrypt-Subject", "Target" };
		return columns[col];
	}

	public Object getValueAt(int row, int column)
	{
		return data[row][column];
	}
	
	public void setData(String[][] newData)
	{
		this.data = newData;
		fireTableDataChanged();
	}
	
	public String[] getDataAt(int row)
	{
		return data[row];
	}
	
	public void setDataAt(int row, String[] newData)
	{
		for (int i=0; i<3; i++) this.data[row][i] = newData[i];
	}
	
	public void addEntry()
	{
		// The new last row's cells start as null.
		String[][] ary = new String[data.length+1][3];
		System.arraycopy(data, 0, ary, 0, data.length);
		data = ary;
		fireTableDataChanged();
	}
	
	public void removeEntry(int index)
	{
		if (index == -1) return;
		String[][] ary = new String[data.length-1][3];
		System.arraycopy(data, 0, ary, 0, index);
		// Moves the rows after index down one place; for example, removing index 1 of 4 copies
		// rows 2 and 3 into slots 1 and 2.
		System.arraycopy(data, index+1, ary, index, ary.length-index);
		data = ary;
		fireTableDataChanged();
	}

}
