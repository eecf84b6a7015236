/*
 * Frame for browsing stored message files: a file list on the left, a message table at top right
 * and a read-only text area at bottom right. Choosing a file loads it into the MessageTableModel,
 * and choosing a row shows that message's body and copies it to the system clipboard. The Delete
 * File button deletes the selected file from disk and refreshes the file list.
 */
package evrodor.gui;

import evrodor.Main;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MessageViewer extends JFrame {

	private JTable jt;
	private MessageTableModel jtm;
	private JTextArea area;

	private JList jl;
	private FileListModel flm;

	public MessageViewer()
	{
		super("Message Viewer - evroDor "+Main.VERSION);
		setIconImage(ConfigWindow.evroDorIcon);
		Container cpane = getContentPane();
		cpane.setLayout(new BorderLayout());

		JPanel p;
		JSplitPane jsp2;
		JSplitPane jsp1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			p = new JPanel(new BorderLayout()),
			jsp2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT));
		cpane.add("Center", jsp1);

		// The left panel, containing the file list:

		p.add("North", new JLabel("  Files:  "));
		p.add("Center", new JScrollPane(jl = new JList(
			flm = new FileListModel())));
		jl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This listener reads jtm, which is only assigned further down, so it relies on no
		// selection event firing before that.
		jl.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt)
			{
				// Acts only once the selection settles, so a drag across the list loads a file
				// once rather than at every step.
				if (evt.getValueIsAdjusting()) return;
				int pos = jl.getSelectedIndex();
				if (pos == -1)
				{
					jtm.loadFile(null);
				} else {
					File f = ((FileSpec)flm.getElementAt(pos)).getFile();
					jtm.loadFile(f);
				}
			}
		});

		JButton b;
		p.add("South", b = new JButton("Delete File"));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				int pos = jl.getSelectedIndex();
				if (pos != -1)
				{
					File f = ((FileSpec)flm.getElementAt(pos)).getFile();
					f.delete();
					flm.refresh();
				}
			}
		});

		// The top right panel, containing the table with the messages and
		// headers:

		JComponent c;
		jsp2.setLeftComponent(c = new JScrollPane(jt = new JTable(jtm = new MessageTableModel())));
		c.setPreferredSize(new Dimension(100, 150));

		// The bottom right panel, containing the textarea with the full
		// message:

		jsp2.setRightComponent(new JScrollPane(area = new JTextArea()));
		// A resize weight of 0 gives any extra height to the text area and keeps the table at its
		// size.
		jsp2.setResizeWeight(0.0);

		// Some tradeoffs with the table model:

		jt.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jt.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt)
			{
				int row = jt.getSelectedRow();
				if (row == -1)
				{
					area.setText("No article selected.");
				} else {
					String msg = jtm.getBodyAt(row);
					area.setText(msg);
					// Selecting all and calling copy puts the body on the system clipboard; the
					// caret then goes back to the top so the view starts at the first line.
					area.selectAll();
					area.copy();
					area.setCaretPosition(0);
				}
			}
		});

		// The JTextArea:

		area.setFont(new Font("Monospaced", Font.PLAIN, 12));
		area.setText("Every article you select will be both shown here\nand copied into the clipboard.");
		area.setRows(20);
		area.setColumns(80);
		area.setEditable(false);

		// pack sizes the frame from the 20x80 text area and the 150-pixel table height, so it must
		// run after those are set.
		pack();
		setLocationRelativeTo(null);
		show();

	}

}
