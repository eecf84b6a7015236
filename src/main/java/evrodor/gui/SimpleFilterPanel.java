/*
 * Edits mail filter settings through a simple form when the stored filters follow one fixed
 * pattern, and otherwise shows a warning card first. loadSettings reads the numbered filter.* keys
 * into the size fields, the percent field and a table of subject rows, and clears enabled if any
 * filter falls outside the pattern. saveSettings rewrites all filter.* keys from the form, but
 * only when enabled is true. The subject, encrypt-subject and target fields edit the selected
 * table row: loadMine copies that row into them and saveMine writes them back. Every selection
 * change, Add and Remove calls saveMine before loadMine, so edits land in the row they were typed
 * for.
 */
package evrodor.gui;

import evrodor.Settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SimpleFilterPanel extends JPanel {
  private Settings settings;
  private ConfigWindow cwnd;
  private CardLayout cl;
  private JTable jt;
  private SiFiTableModel jtm;
  private JTextField percent, larger, fLarger;
  private JTextField subject, esub, target;
  /**
   * True when the Edit card may be used and saveSettings may write. loadSettings sets it when
   * every stored filter fits the simple pattern, and the Proceed button sets it too.
   */
  public boolean enabled;

  public SimpleFilterPanel(ConfigWindow cw) {
    // Labels use one cell and get no extra width. gbcRight ends the row and takes spare width, and
    // gbcFill also takes spare height. GridBagLayout copies the constraints when a component is
    // added, so each object is reused for many components.
    GridBagConstraints gbcLeft = new GridBagConstraints(
      GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
      1,1,
      0.0d,0.0d,
      GridBagConstraints.CENTER,
      GridBagConstraints.BOTH,
      new Insets(0,5,0,5), 0, 0
    );
    GridBagConstraints gbcRight = new GridBagConstraints(
      GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
      GridBagConstraints.REMAINDER,1,
      1.0d,0.0d,
      GridBagConstraints.CENTER,
      GridBagConstraints.BOTH,
      new Insets(0,0,0,5), 0, 0
    );
    GridBagConstraints gbcFill = new GridBagConstraints(
      GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
      GridBagConstraints.REMAINDER,1,
      1.0d,1.0d,
      GridBagConstraints.CENTER,
      GridBagConstraints.BOTH,
      new Insets(2,10,2,10), 0, 0
    );
    
    settings = Settings.getInstance();
    setLayout(cl = new CardLayout());
    cwnd = cw;
    JPanel card;
    add("Warn", card = new JPanel(new GridBagLayout()));
    JPanel warn;
    card.add(warn = new JPanel(new GridBagLayout()), gbcRight);
    warn.setBorder(new TitledBorder("Warning"));
    warn.add(new JLabel("Your have changed advanced filters."), gbcRight);
    warn.add(new JLabel("Changing simple filters will destroy these settings."), gbcRight);
    warn.add(new JLabel("Click 'proceed' if you are sure you want to do this."), gbcRight);
    JButton b;
    warn.add(b = new JButton("Proceed"), gbcRight);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        enableMode();
      }
    });
    // This empty filler takes the remaining height, so the warning box stays at the top of the
    // card.
    card.add(new JPanel(), gbcFill);
    add("Edit", card = new JPanel(new GridBagLayout()));
    card.add(new JLabel("Discard messages larger than (bytes):"), gbcLeft);
    card.add(larger = new JTextField(""), gbcRight);
    card.add(new JLabel("Fetch foreign messages (%):"), gbcLeft);
    card.add(percent = new JTextField(""), gbcRight);
    card.add(new JLabel("Discard foreign messages larger than (bytes):"), gbcLeft);
    card.add(fLarger = new JTextField(""), gbcRight);
    JPanel mineBox;
    card.add(mineBox = new JPanel(new BorderLayout()), gbcFill);
    mineBox.setBorder(new TitledBorder("My Messages"));
    JPanel fields;
    mineBox.add("North", fields = new JPanel(new GridBagLayout()));
    fields.add(new JLabel("Subject:"), gbcLeft);
    fields.add(subject = new JTextField(""), gbcRight);
    fields.add(new JLabel("Encrypt-Subject:"), gbcLeft);
    fields.add(esub = new JTextField(""), gbcRight);
    fields.add(new JLabel("Save into:"), gbcLeft);
    fields.add(target = new JTextField(""), gbcRight);
    mineBox.add("Center", new JScrollPane(jt = new JTable(jtm = new SiFiTableModel())));
    jt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // current still holds the index of the previously selected row, so saving first writes the
    // fields into that row before the newly selected row is shown.
    jt.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent lse) {
        saveMine();
        loadMine();
      }
    });
    JPanel buttons;
    mineBox.add("South", buttons = new JPanel(new GridLayout(1,0)));
    buttons.add(b = new JButton("Add"));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        saveMine();
        jtm.addEntry();
        loadMine();
        // Selecting the new last row fires the selection listener, which stores the redisplayed
        // old row and loads the new row into the fields.
        jt.getSelectionModel().setSelectionInterval(jtm.getRowCount()-1,jtm.getRowCount()-1);
      }
    });
    buttons.add(b = new JButton("Remove"));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        saveMine();
        jtm.removeEntry(jt.getSelectedRow());
        loadMine();
      }
    });
    // The warning card stays visible until loadSettings or Proceed switches to Edit.
    cl.show(this, "Warn");
  }
  
  public void enableMode() {
    if (!enabled) {
      enabled = true;
      cl.show(this, "Edit");
    }
  }
    
  /**
   * Index of the table row whose values the text fields currently show, or -1 when none; saveMine
   * writes only to this row.
   */
  private int current = -1;
  
  public void loadSettings() {
    int cnt = Integer.parseInt(settings.get("filter.count", "0"));
    percent.setText("0");
    larger.setText("");
    fLarger.setText("");
    
    // order enforces the sequence saveSettings writes: Large Messages (1), Subject/ESub rows (2,
    // which may repeat), Large Foreign (3), then Percent Foreign (4). A filter that arrives after
    // a later stage, or a second Large Messages, Large Foreign or Percent Foreign filter, matches
    // no branch and clears enabled.
    int order = 0;
    enabled = true;
    
    List entries = new ArrayList();
    
    for (int i=0; i<cnt; i++) {
      String name = settings.get("filter."+i+".name");
      String action = settings.get("filter."+i+".action");
      
      int rulecnt = Integer.parseInt(settings.get("filter."+i+".rule.count"));
      // A filter with anything other than exactly one rule cannot be shown in the form.
      if (rulecnt != 1) {
        enabled = false;
        continue;
      }
      String type = settings.get("filter."+i+".rule.0.type");
      
      if (name.equals("Large Messages") && type.equals("size") && action.equals("no") && order < 1) {
        order = 1;
        // A size filter whose upper bound is not -1 still loads its lower bound, but it forces the
        // warning card.
        if (!settings.get("filter."+i+".rule.0.to").equals("-1")) enabled = false;
        larger.setText(settings.get("filter."+i+".rule.0.from"));
        continue;
      }
      if (name.equals("Percent Foreign") && type.equals("random") && action.equals("yes") && order < 4) {
        order = 4;
        percent.setText(settings.get("filter."+i+".rule.0.percent"));
        continue;
      }
      
      if (name.equals("Large Foreign") && type.equals("size") && action.equals("no") && order < 3) {
        order = 3;
        if (!settings.get("filter."+i+".rule.0.to").equals("-1")) enabled = false;
        fLarger.setText(settings.get("filter."+i+".rule.0.from"));
        continue;
      }
      
      if (name.equals("Subject") && type.equals("subject") && action.startsWith("to-") && order <= 2) {
        order = 2;
        String subject = settings.get("filter."+i+".rule.0.subject");
        // action has the form "to-<target>", and substring(3) strips the prefix, so "to-inbox"
        // gives "inbox". Plain subject rows keep an empty esub, which saveSettings uses to tell
        // the two kinds apart.
        entries.add(new String[]{subject, "", action.substring(3)});
        continue;
      }
      if (name.equals("ESub") && type.equals("esub") && action.startsWith("to-") && order <= 2) {
        order = 2;
        String subject = settings.get("filter."+i+".rule.0.subject");
        String esub = settings.get("filter."+i+".rule.0.esub");
        entries.add(new String[]{subject, esub, action.substring(3)});
        continue;
      }
      // Reached by any filter that matches none of the branches above.
      enabled = false;
    }
    String[][] data = (String[][])entries.toArray(new String[entries.size()][3]);
    jtm.setData(data);
    loadMine();
    if (enabled)  cl.show(this, "Edit"); else cl.show(this, "Warn");
  }
  
  public void saveSettings() {
    // While enabled is false, the stored advanced filters are left untouched.
    if (!enabled) return;
    saveMine();
    // All old filter keys are dropped and then rewritten in the order loadSettings expects.
    settings.removePrefix("filter.");
    // cnt holds the index of the last filter written, and the final increment turns it into the
    // count. For example, with larger set, two table rows and fLarger empty, the filters take
    // indices 0 to 2, Percent Foreign takes index 3, and filter.count becomes 4.
    int cnt = -1;
    if (larger.getText().length() > 0) {
      cnt++;
      addFilter(cnt, "Large Messages", "size", "no");
      saveIfInt("filter."+cnt+".rule.0.from", larger.getText(), "0");
      settings.put("filter."+cnt+".rule.0.to", "-1");
    }
    for (int i=0; i < jtm.getRowCount(); i++) {
      String[] data = jtm.getDataAt(i);
      // An empty encrypt-subject writes a Subject filter; otherwise an ESub filter is written with
      // both values.
      if (data[1].equals("")){
        cnt++;
        addFilter(cnt, "Subject", "subject", "to-"+data[2]);
        settings.put("filter."+cnt+".rule.0.subject", data[0]);
      } else {
        cnt++;
        addFilter(cnt, "ESub", "esub", "to-"+data[2]);
        settings.put("filter."+cnt+".rule.0.subject", data[0]);
        settings.put("filter."+cnt+".rule.0.esub", data[1]);
      }
    }
    if (fLarger.getText().length() > 0) {
      cnt++;
      addFilter(cnt, "Large Foreign", "size", "no");
      saveIfInt("filter."+cnt+".rule.0.from", fLarger.getText(), "0");
      settings.put("filter."+cnt+".rule.0.to", "-1");
    }
    // Percent Foreign is always written, so filter.count is at least 1.
    cnt++;
    addFilter(cnt, "Percent Foreign", "random", "yes");
    saveIfInt("filter."+cnt+".rule.0.percent", percent.getText(), "0");
    cnt++;
    settings.put("filter.count", ""+cnt);
  }
  
  /**
   * Writes the keys that every simple filter shares; callers then add the rule's own values under
   * the same number.
   */
  private void addFilter(int number, String name, String type, String action) {
    settings.put("filter."+number+".name", name);
    settings.put("filter."+number+".rule.count", "1");
    settings.put("filter."+number+".rule.0.type", type);
    settings.put("filter."+number+".action", action);
  }
  
  public void loadMine() {
    int row = jt.getSelectedRow();
    // With no selection, the fields are cleared and made read-only, since saveMine has no row to
    // write them to.
    if (row == -1) {
      subject.setText("");
      esub.setText("");
      target.setText("");
      subject.setEditable(false);
      esub.setEditable(false);
      target.setEditable(false);
    } else {
      String[] data = jtm.getDataAt(row);
      subject.setText(data[0]);
      esub.setText(data[1]);
      target.setText(data[2]);
      subject.setEditable(true);
      esub.setEditable(true);
      target.setEditable(true);
    }
    current = row;
  }
  
  public void saveMine() {
    // Resetting current makes a second call do nothing until loadMine picks a row again.
    if (current == -1) return;
    jtm.setDataAt(current, new String[]{subject.getText(), esub.getText(), target.getText()});
    current = -1;
  }
  
  /**
   * Stores value only if it parses as an int; otherwise it stores def and tells the user, so "12k"
   * is stored as "0".
   */
  private void saveIfInt(String key, String value, String def) {
    try {
      Integer.parseInt(value);
      settings.put(key, value);
    } catch (NumberFormatException nfe) {
      settings.put(key, def);
      JOptionPane.showMessageDialog(this, value+" is not a number.", "EvroDor", JOptionPane.INFORMATION_MESSAGE);
    }
  }
}
