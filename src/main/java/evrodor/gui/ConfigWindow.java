/*
 * Builds the main configuration frame: a general tab for news-server fetch settings plus the
 * simple and advanced filter panels, all backed by the shared Settings instance. A tab switch,
 * Start, Exit or closing the window first writes the form into the settings with saveAll. The tab
 * switch and Start reload it with loadAll afterwards. Start builds a filter from the "filter."
 * keys and runs a Fetcher over the "fetcher." keys on a background thread, with a status dialog
 * shown.
 */
package evrodor.gui;

import evrodor.Fetcher;
import evrodor.Main;
import evrodor.Settings;
import evrodor.filter.Filter;
import evrodor.filter.FilterFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI main window for evroDor.
 */
public class ConfigWindow extends JFrame {
	private Settings settings;
	
	private JTabbedPane jtp;
	/**
	 * Index of the tab that was showing before the latest change. Index 1 is the simple filter
	 * tab, whose settings are saved and loaded only when this index is 1.
	 */
	private int jtpOldSel = 0;
	private JTextField server, port, user, password,
	                   group, wmark, firstfetch;
	
	private AdvancedFilterPanel afp;
	private SimpleFilterPanel sfp;
	
	/**
	 * Loaded once from the classpath resource and shared by every user of the constant.
	 */
	public final static Image evroDorIcon =
		Toolkit.getDefaultToolkit().createImage(ConfigWindow.class.getResource("/res/icon.gif"));
	
	public ConfigWindow() {
		super("Configuration - evroDor "+Main.VERSION);
		setIconImage(evroDorIcon);
		
		GridBagConstraints gbcLeft = new GridBagConstraints(
			GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
			1, 1,
			0.0, 0.0, // weightx, weighty
			GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,
			new Insets(0, 5, 0, 5), // insets
			0, 0);
		
		GridBagConstraints gbcRight = new GridBagConstraints(
			GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
			GridBagConstraints.REMAINDER, 1,
			1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 5), 0, 0);
		
		GridBagConstraints gbcFill = new GridBagConstraints(
			GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
			GridBagConstraints.REMAINDER, 1,
			1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(2, 10, 2, 10), 0, 0);
		
		settings = Settings.getInstance();
		Container cpane = getContentPane();
		cpane.setLayout(new BorderLayout());
		JPanel p, p2;
		JButton button;
		
		/* Tabs */
		cpane.add("Center", jtp = new JTabbedPane());
		
		/* Main panel */
		jtp.add("General Settings", p = new JPanel(new GridBagLayout()));
		p.add(new JLabel("Server:"), gbcLeft);
		p.add(server = new JTextField(32), gbcRight);
		p.add(new JLabel("Port:"), gbcLeft);
		p.add(port = new JTextField(), gbcRight);
		p.add(new JLabel("Username:"), gbcLeft);
		p.add(user = new JTextField(), gbcRight);
		p.add(new JLabel("Password:"), gbcLeft);
		p.add(password = new JPasswordField(), gbcRight);
		p.add(new JLabel("Group:"), gbcLeft);
		p.add(group = new JTextField(), gbcRight);
		p.add(new JLabel("High Watermark:"), gbcLeft);
		p.add(p2 = new JPanel(new BorderLayout()), gbcRight);
		p2.add(wmark = new JTextField(), BorderLayout.CENTER);
		p2.add(new JLabel("  (Leave empty if unsure)  "), BorderLayout.EAST);
		p.add(new JLabel("#Articles first time:"), gbcLeft);
		p.add(firstfetch = new JTextField(), gbcRight);
		
		p.add(new JPanel(), gbcFill); // Eat remaining space
		
		jtp.add("Simple Filters", sfp = new SimpleFilterPanel(this));
		jtp.add("Advanced Filters", afp = new AdvancedFilterPanel(this));
		jtp.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				// saveAll still sees the old jtpOldSel, so leaving the simple tab saves it.
				// loadAll then sees the new index, so entering it loads it. Going from General to
				// Simple skips the save (0) and runs the load (1).
				saveAll();
				jtpOldSel = jtp.getSelectedIndex();
				loadAll();
			}
		});
		
		cpane.add(BorderLayout.SOUTH, p = new JPanel(new FlowLayout()));
		p.add(button = new JButton("Start"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Saved first so the filter and fetcher are built from the current form values.
				saveAll();
				go();
				loadAll();
			}
		});
		p.add(button = new JButton("Exit"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveAll();
				dispose();
				System.exit(0);
			}
		});
		p.add(button = new JButton("View messages"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new MessageViewer();
			}
		});
		
		// The default close action is turned off so windowClosing can save the settings before
		// exiting.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				saveAll();
				dispose();
				System.exit(0);
			}
		});
		
		pack();
		setLocationRelativeTo(null);
		
		// Fields are filled before the window is made visible.
		loadAll();
		
		show();
	}
	
	/**
	 * Loads the globals, which also refreshes the advanced filter list, and the selected advanced
	 * filter. The simple panel is loaded only when its tab is the shown one.
	 */
	private void loadAll() {
		loadGlobals();
		afp.loadFilter();
		if (jtpOldSel == 1)
			sfp.loadSettings();
	}
	
	private void loadGlobals() {
		// Each get passes a fallback for a missing key, such as port 119 and 250 articles on the
		// first fetch.
		server.setText(settings.get("fetcher.host", "news"));
		port.setText(settings.get("fetcher.port", "119"));
		user.setText(settings.get("fetcher.user", ""));
		password.setText(settings.get("fetcher.pass", ""));
		group.setText(settings.get("fetcher.group", "alt.anonymous.messages"));
		wmark.setText(settings.get("fetcher.watermark", ""));
		firstfetch.setText(settings.get("fetcher.maxFirstTime", "250"));
		afp.refreshFilterListModel();
	}
	
	/**
	 * A non-number stores def and shows a message instead of storing the text.
	 */
	public void saveIfInt(String key, String value, String def) {
		try {
			Integer.parseInt(value);
			settings.put(key, value);
		} catch (NumberFormatException ex) {
			settings.put(key, def);
			JOptionPane.showMessageDialog(this, value + " is not a number.", "EvroDor", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	private void saveGlobals() {
		settings.put("fetcher.host", server.getText());
		saveIfInt("fetcher.port", port.getText(), "119");
		settings.put("fetcher.user", user.getText());
		settings.put("fetcher.pass", password.getText());
		settings.put("fetcher.group", group.getText());
		
		// An empty watermark is stored unchanged without the number check. Any other text must
		// parse as an integer, or the key is set to empty.
		if (0 == wmark.getText().length()) {
			settings.put("fetcher.watermark", wmark.getText());
		} else {
			saveIfInt("fetcher.watermark", wmark.getText(), "");
		}
		
		saveIfInt("fetcher.maxFirstTime", firstfetch.getText(), "250");
	}
	
	private void saveAll() {
		// afp.saveFilter calls saveRule too; that second call does nothing because the first
		// resets currentRule to -1.
		afp.saveRule();
		afp.saveFilter();
		saveGlobals();
		if (jtpOldSel == 1)
			sfp.saveSettings();
	}
	
	/**
	 * Builds the filter and fetcher from the current settings and starts the fetch on its own
	 * thread. It then shows the status dialog from the calling thread.
	 */
	public void go() {
		final Filter filter =
			new FilterFactory().buildFilter(settings.getProperties(), "filter.");
		final StatusPanel wnd = new StatusPanel();
		JDialog dialog = wnd.useAsDialog(this);
		final Fetcher fetcher = new Fetcher(settings.getProperties(), "fetcher.", wnd);
		wnd.setFetcher(fetcher);
		
		(new Thread(new Runnable() {
			public void run() {
				// The fetch thread waits half a second before starting; an interruption is only
				// printed.
				try { Thread.sleep(500); } catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				try {
					fetcher.doFetch(settings, "fetcher.", filter);
				} catch (IOException ex) {
					ex.printStackTrace();
					// An IOException is printed and also passed to the status panel as text.
					wnd.error(ex.toString());
				}
			}
		})).start();
		
		dialog.show();
	}
}
