/*
 * Edits the filter definitions held in the shared Settings as flat "filter.N..." keys. It uses a
 * master–detail form: a filter list, the chosen filter's name and action, its rule list, and the
 * chosen rule's type with up to MAX_PARAMS parameters. Every selection change or button press
 * first writes the form back with saveFilter or saveRule, then reloads it with loadFilter or
 * loadRule. That way edits land under the indices that were showing, not the newly selected ones.
 * currentFilter and currentRule carry those indices between the save and load halves, and
 * ConfigWindow calls the public save and load methods.
 */
package evrodor.gui;

import evrodor.Settings;
import evrodor.filter.FilterFactory;
import evrodor.filter.FilterProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AdvancedFilterPanel extends JPanel {
	private Settings settings;
	private ConfigWindow cwnd;
	private JTextField filterName;
	private JTextField filterActionTarget;
	private JList filterList, ruleList;
	private FilterListModel filterListModel;
	private RuleListModel ruleListModel;
	private JComboBox ruleType, filterActionType;
	private JButton ruleAdd, ruleRemove;
	/**
	 * Settings indices of the filter and rule whose values the form now shows. -1 means none is
	 * loaded and makes the matching save a no-op. The save methods reset them to -1, so each
	 * loaded state is written at most once.
	 */
	private int currentFilter = -1, currentRule = -1;
	public final static int MAX_PARAMS = 3;
	/**
	 * One label and one text field per parameter row. updateRuleType indexes these arrays
	 * directly, so a rule type must not have more than MAX_PARAMS parameters.
	 */
	private JLabel[] ruleParamName = new JLabel[MAX_PARAMS];
	private JTextField[] ruleParamValue = new JTextField[MAX_PARAMS];
	
	public AdvancedFilterPanel(ConfigWindow parent) {
		super(new BorderLayout());
		cwnd = parent;
		
		// gbcLeft puts a label in a single cell with no extra width, and gbcRight ends the row and
		// takes the extra width. Each pair of adds therefore forms one label-and-field row.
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
		JPanel filtersPanel, configPanel, panel;
		JSplitPane splitPane;
		JButton button;
		add(splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			filtersPanel = new JPanel(new BorderLayout()),
			configPanel = new JPanel(new BorderLayout())));
		// A resize weight of 0 gives all extra width to the configuration side when the split pane
		// grows.
		splitPane.setResizeWeight(0.0);
		
		/* Filters list and buttons */
		filtersPanel.setBorder(new TitledBorder("Filters"));
		filtersPanel.add("Center", new JScrollPane(
			filterList = new JList(filterListModel = new FilterListModel())));
		filterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		filterList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Runs while currentFilter still names the previously shown filter, so its values
				// are stored before the new selection is read.
				saveFilter();
				loadFilter();
			}
		});
		
		filtersPanel.add("North", panel = new JPanel());
		// An empty panel with preferred width 100 keeps the filter column at least that wide in
		// the preferred layout.
		panel.setPreferredSize(new Dimension(100, 0)); // Force width
		filtersPanel.add("South", panel = new JPanel(new GridLayout(0, 1)));
		panel.add(button = new JButton("Add"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveFilter();
				filterListModel.addFilter();
				loadFilter();
				// Selecting the new last entry fires the selection listener, which loads the added
				// filter into the form.
				filterList.setSelectedIndex(filterListModel.getSize()-1);
			}
		});
		panel.add(button = new JButton("Remove"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveFilter();
				filterListModel.removeFilter(filterList.getSelectedIndex());
				loadFilter();
			}
		});
		panel.add(button = new JButton("Up"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int i = filterList.getSelectedIndex();
				// Index -1 means nothing is selected, and 0 is already the top, so the swap is
				// skipped in both cases.
				if (i != -1 && i != 0) {
					saveFilter();
					filterListModel.swapFilters(i, i - 1);
					filterList.setSelectedIndex(i - 1);
					loadFilter();
				}
			}
		});
		panel.add(button = new JButton("Down"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveFilter();
				int i = filterList.getSelectedIndex();
				// With 4 filters, index 3 is last and cannot move down; the form is still saved
				// and reloaded.
				if (i != -1 && i != filterListModel.getSize() - 1) {
					filterListModel.swapFilters(i, i + 1);
					filterList.setSelectedIndex(i + 1);
				}
				loadFilter();
			}
		});
		
		configPanel.setBorder(new TitledBorder("Filter configuration"));
		configPanel.add("North", panel = new JPanel(new GridBagLayout()));
		panel.add(new JLabel("Name:"), gbcLeft);
		panel.add(filterName = new JTextField(), gbcRight);
		
		panel.add(new JLabel("Action:"), gbcLeft);
		JPanel actionPanel;
		panel.add(actionPanel = new JPanel(new GridLayout(1, 2, 0, 0)), gbcRight);
		actionPanel.add(filterActionType = new JComboBox(
			new String[] {
				"Do not download",
				"Download and discard",
				"Save into:"
			})
		);
		filterActionType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				// Only the "Save into:" choice, index 2, makes the target field editable.
				updateFilterActionTarget();
			}
		});
		actionPanel.add(filterActionTarget = new JTextField());
		
		configPanel.add("Center", panel = new JPanel(new BorderLayout()));
		panel.setBorder(new TitledBorder("Rules (all must match)"));
		panel.add("Center", new JScrollPane(
			ruleList = new JList(ruleListModel = new RuleListModel())));
		ruleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ruleList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Same save-then-load order as the filter list, applied to the rule fields.
				saveRule();
				loadRule();
			}
		});
		
		panel.add("East", actionPanel = new JPanel());
		actionPanel.setPreferredSize(new Dimension(0, 100)); // Force height
		
		panel.add("South", actionPanel = new JPanel(new GridLayout(1, 0)));
		actionPanel.add(button = new JButton("Add"));
		ruleAdd = button; // Store in a field
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveRule();
				ruleListModel.addRule();
				loadRule();
				ruleList.setSelectedIndex(ruleListModel.getSize()-1);
			}
		});
		actionPanel.add(button = new JButton("Remove"));
		ruleRemove = button; // Store in a field
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// A filter keeps at least one rule: removal is ignored when only one is left.
				if (ruleListModel.getSize() > 1) {
					saveRule();
					ruleListModel.removeRule(ruleList.getSelectedIndex());
					loadRule();
				}
			}
		});
		
		configPanel.add("South", panel = new JPanel(new GridBagLayout()));
		panel.setBorder(new TitledBorder("Rule configuration"));
		panel.add(new JLabel("Type:"), gbcLeft);
		FilterFactory ff = new FilterFactory();
		panel.add(ruleType = new JComboBox(ff.getAllRules()), gbcRight);
		ruleType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				// Passing null instead of a stored rule means a user-picked type starts from that
				// type's default values.
				updateRuleType(null);
			}
		});
		
		// The placeholder texts are replaced by updateRuleType whenever a rule or type is loaded.
		for (int i = 0; i < MAX_PARAMS; i++) {
			panel.add(ruleParamName[i] = new JLabel("Filter Rule Parameter:"), gbcLeft);
			panel.add(ruleParamValue[i] = new JTextField("Filter Rule Value"), gbcRight);
		}
	}
	
	/**
	 * Fills the form from the selected FilterSpec's settings, or blanks and disables it when
	 * nothing is selected. It then refreshes the rule list for that filter index and loads
	 * whichever rule is selected there.
	 */
	public void loadFilter() {
		Object sel = filterList.getSelectedValue();
		if (sel == null) {
			filterName.setText("(No filter selected)");
			filterActionType.setSelectedIndex(0);
			ruleListModel.refresh(-1);
			loadRule();
			
			setFilterEnabled(false);
			currentFilter = -1;
		} else {
			FilterSpec fs = (FilterSpec)sel;
			currentFilter = fs.getIndex();
			String pref = "filter." + currentFilter;
			filterName.setText(settings.get(pref + ".name"));
			
			String act = settings.get(pref + ".action");
			// The stored action maps to the combo: "no" is index 0 and "yes" is index 1. Anything
			// else is index 2, with an optional "to-" prefix cut off, so "to-spam" shows "spam" as
			// the target.
			if (act.equals("yes")) {
				filterActionType.setSelectedIndex(1);
			} else if (act.equals("no")) {
				filterActionType.setSelectedIndex(0);
			} else {
				filterActionType.setSelectedIndex(2);
				if (act.startsWith("to-"))
					act = act.substring(3);
				filterActionTarget.setText(act);
			}
			// Called directly because setSelectedIndex fires no item event when the index is
			// unchanged, which would leave the target field's editability unchanged.
			updateFilterActionTarget();
			
			ruleListModel.refresh(currentFilter);
			loadRule();
			
			setFilterEnabled(true);
		}
	}
	
	/**
	 * Shows the selected RuleSpec's type and stored parameter values, or clears and disables the
	 * type box when no rule is selected.
	 */
	private void loadRule() {
		Object sel = ruleList.getSelectedValue();
		if (sel == null) {
			ruleType.setSelectedIndex(-1);
			ruleType.setEnabled(false);
			updateRuleType(null);
			currentRule = -1;
		} else {
			RuleSpec rs = (RuleSpec)sel;
			currentRule = rs.getRuleIndex();
			FilterProperties fp = rs.getFilterProperties();
			
			// Choosing the item can fire the type listener, which fills in defaults. The
			// updateRuleType(rs) call after it then overwrites them with the rule's stored values,
			// so this order must be kept.
			ruleType.setSelectedItem(fp);
			ruleType.setEnabled(true);
			updateRuleType(rs);
		}
	}
	
	/**
	 * Resets all parameter rows to a disabled blank state, then enables and fills the first
	 * getParamCount rows for the selected type. It uses rs's values when rs is given and the
	 * type's defaults otherwise. With no type selected it stops after the reset.
	 */
	private void updateRuleType(RuleSpec rs) {
		int i;
		
		// Clear parameters first
		for (i = 0; i < MAX_PARAMS; i++) {
			ruleParamName[i].setText("(No parameter)");
			ruleParamValue[i].setText("");
			ruleParamName[i].setEnabled(false);
			ruleParamValue[i].setEditable(false);
		}
		
		Object sel = ruleType.getSelectedItem();
		if (sel == null) // No rule type selected
			return;
		
		FilterFactory ff = new FilterFactory();
		FilterProperties fp = ff.getFilterProperties(ff.getTypeFromDescription(sel));
		
		// A type with 2 parameters fills rows 0 and 1 and leaves row 2 showing "(No parameter)".
		for (i = 0; i < fp.getParamCount(); i++) {
			ruleParamName[i].setText(fp.getParamDescription(i) + ":");
			if (rs != null)
				ruleParamValue[i].setText(rs.getParamValue(i));
			else
				ruleParamValue[i].setText(fp.getDefault(i));
			ruleParamName[i].setEnabled(true);
			ruleParamValue[i].setEditable(true);
		}
	}
	
	private void updateFilterActionTarget() {
		int type = filterActionType.getSelectedIndex();
		// Any other choice clears the target text as well as locking it.
		if (type == 2) { // Save to
			filterActionTarget.setEditable(true);
		} else {
			filterActionTarget.setEditable(false);
			filterActionTarget.setText("");
		}
	}
	
	/**
	 * Locks or unlocks the filter fields and rule controls; the rule add and remove buttons were
	 * kept in fields for this.
	 */
	private void setFilterEnabled(boolean b) {
		filterName.setEditable(b);
		filterActionType.setEnabled(b);
		ruleList.setEnabled(b);
		ruleAdd.setEnabled(b);
		ruleRemove.setEnabled(b);
	}
	
	/**
	 * Stores value only when Integer.parseInt accepts it; otherwise stores def and tells the user.
	 * So "12x", an empty string or text with spaces leaves def in the key.
	 */
	private void saveIfInt(String key, String value, String def) {
		try {
			Integer.parseInt(value);
			settings.put(key, value);
		} catch (NumberFormatException ex) {
			settings.put(key, def);
			JOptionPane.showMessageDialog(this, value + " is not a number.", "EvroDor", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Writes the form into the settings of the filter at currentFilter. saveRule runs first
	 * because it builds its keys from currentFilter, which this method then resets.
	 */
	public void saveFilter() {
		saveRule();
		
		if (currentFilter == -1)
			return;
		
		String pref = "filter." + currentFilter;
		settings.put(pref + ".name", filterName.getText());
		
		String act;
		// Reverse of the mapping in loadFilter: index 2 stores the target text behind a "to-"
		// prefix.
		switch (filterActionType.getSelectedIndex()) {
			case 0: act = "no"; break;
			case 1: act = "yes"; break;
			case 2: act = "to-" + filterActionTarget.getText(); break;
			default: act = ""; // Disregard, no such selection
		}
		settings.put(pref + ".action", act);
		
		currentFilter = -1;
	}
	
	/**
	 * Replaces the stored keys of rule currentRule in filter currentFilter with the form's type
	 * and parameter values, then refreshes that rule's list entry.
	 */
	public void saveRule() { //Store current rule
		if (currentRule == -1)
			return;
		// The trailing dot keeps rule 1's prefix "filter.3.rule.1." from matching rule 10's keys
		// "filter.3.rule.10.".
		String prefix = "filter." + currentFilter + ".rule." + currentRule + ".";
		
		/* First kill all old properties for this rule */
		Properties props = settings.getProperties();
		// All old keys are dropped first, so parameters of a previous type that the new type lacks
		// do not linger. Removing through the key-set iterator takes the entry out of the
		// Properties object itself without a concurrent modification error.
		for (Iterator it = props.keySet().iterator(); it.hasNext(); ) {
			String key = (String)it.next();
			if (key.startsWith(prefix)) {
				it.remove();
			}
		}
		
		/* Now write the new ones */
		FilterProperties fp = (FilterProperties)ruleType.getSelectedItem();
		// A rule cannot be stored without a type, so a loaded rule with an empty type box raises
		// an exception here.
		if (fp == null)
			throw new IllegalArgumentException("No filter type");
		String type = fp.getType();
		settings.put(prefix + "type", type);
		// Integer parameters go through saveIfInt and fall back to the type's default when the
		// text is not a number.
		for (int i = 0; i < fp.getParamCount(); i++) {
			String value = ruleParamValue[i].getText();
			if (fp.isInteger(i)) {
				saveIfInt(prefix + fp.getParamName(i), value, fp.getDefault(i));
			} else {
				settings.put(prefix + fp.getParamName(i), value);
			}
		}
		
		// Updates the rule's list entry so its display matches the values just stored.
		ruleListModel.refreshItem(currentFilter, currentRule);
		
		currentRule = -1;
	}
	
	/**
	 * Rebuilds the filter list from settings; ConfigWindow calls it while loading the global
	 * settings.
	 */
	public void refreshFilterListModel() {
		filterListModel.refresh();
	}
}
