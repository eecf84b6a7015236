package evrodor.gui;

import java.io.File;

import javax.swing.AbstractListModel;

/**
 * Lists the "messages" directory relative to the working directory. The directory is created if it
 * is absent.
 */
public class FileListModel extends AbstractListModel {
	private File[] files = new File[0]; //Empty list is start
	private File dir = new File("messages");
	
	public FileListModel() {
		if (!dir.exists())
			dir.mkdir();
		refresh();
	}
	
	public int getSize() {
		return files.length;
	}
	
	public Object getElementAt(int index) {
		return new FileSpec(files[index]);
	}
	
	public void refresh() {
		// The old range is reported removed before the array is replaced, and the new range is
		// reported added after. Both ends are inclusive, and an empty range is not reported.
		if (files.length > 0) fireIntervalRemoved(this, 0, files.length - 1); // Note: this refers to the model
		files = dir.listFiles();
		if (files.length > 0) fireIntervalAdded(this, 0, files.length - 1);
	}
}
