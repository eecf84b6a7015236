/*
 * Loads a mailbox-style file into a four-column table of messages. loadFile splits the file at
 * lines starting with "From evrodor@invalid ", takes the rest of such a line as the fetch time,
 * and keeps every line up to the next marker as that message's body. Each Message reads its From,
 * Subject and Date headers from the body once, when it is built.
 */
package evrodor.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class MessageTableModel extends AbstractTableModel {

	private List messages;

	public MessageTableModel()
	{
		messages = new ArrayList();
	}

	public int getColumnCount()
	{
		return 4;
	}

	public int getRowCount()
	{
		return messages.size();
	}

	public String getColumnName(int col)
	{
		String columns[] = { "Time Fetched", "From", "Subject", "Date" };
		return columns[col];
	}

	public Object getValueAt(int row, int column)
	{
		Message m = (Message)messages.get(row);
		switch (column)
		{
		case 0: return m.getFetchDate();
		case 1: return m.getFrom();
		case 2: return m.getSubject();
		case 3: return m.getDate();
		default: return null;
		}
	}

	public String getBodyAt(int row)
	{
		Message m = (Message)messages.get(row);
		return m.getBody();
	}

	public void loadFile(File f)
	{
		messages.clear();
		if (f == null)
		{
			fireTableDataChanged();
			return;
		}
		try {
			BufferedReader br = new BufferedReader(
				new InputStreamReader(
					new FileInputStream(f), "ISO-8859-1"));

			// Read till first From_ line:
			String line;
			String fdate = null;
			// Text before the first marker line is skipped; if the file has no marker, fdate stays
			// null and the table ends up empty.
			while ((line = br.readLine()) != null)
			{
				if (line.startsWith("From evrodor@invalid "))
				{
					fdate = line.substring("From evrodor@invalid ".length());
					break;
				}
			}

			// Parse each message:
			StringBuffer sb = new StringBuffer();
			while (fdate != null)
			{
				sb.setLength(0);
				while ((line = br.readLine()) != null &&
					!line.startsWith("From evrodor@invalid "))
				{
					sb.append(line).append("\n");
				}
				messages.add(new Message(fdate, sb.toString()));
				// The marker line that ended the inner loop opens the next message, so its suffix
				// becomes the next fetch date; end of file stops the outer loop.
				fdate = (line == null) ? null :
					line.substring("From evrodor@invalid ".length());
			}

			br.close();

		} catch (IOException ex) {
			ex.printStackTrace();
			// A read failure shows up as one extra row whose Subject column holds the exception
			// text.
			messages.add(new Message("Exception", "Subject: "+ex.toString()+"\n"));
		}
		fireTableDataChanged();
	}

	private static class Message
	{

		private String fetchDate;
		private String body;
		private String from;
		private String subject;
		private String date;

		public Message(String fetchDate, String body)
		 {
			this.fetchDate = fetchDate;
			this.body = body;
			from = loadHeader("From");
			subject = loadHeader("Subject");
			date = loadHeader("Date");
		}

		private String loadHeader(String name)
		{
			// The search needs a newline before the name, and the first match wins.
			int pos = body.indexOf("\n"+name+": ");
			if (pos == -1) return "<unknown>";
			// pos points at the newline; skipping it, the name and ": " is 3 plus the name length,
			// so for "Subject" the value starts at pos+10.
			String rest = body.substring(pos+3+name.length());
			pos = rest.indexOf("\n");
			if (pos == -1) return rest;
			return rest.substring(0, pos);
		}

		public String getFetchDate()
		{
			return fetchDate;
		}

		public String getFrom()
		{
			return from;
		}

		public String getSubject()
		{
			return subject;
		}

		public String getDate()
		{
			return date;
		}

		public String getBody()
		{
			return body;
		}

	}

}
