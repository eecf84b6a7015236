package evrodor.gui;

import java.io.File;

public class FileSpec {

	private File file;

	public FileSpec(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	public String toString()
	{
		// The "Files:" list shows the bare file name.
		return file.getName();
	}

}
