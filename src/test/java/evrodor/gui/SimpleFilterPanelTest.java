/*
 * SimpleFilterPanel edits a fixed chain: a large-message size filter, one subject filter per table
 * row, a large foreign size filter and a percent foreign random filter. saveSettings writes that
 * chain as filter.* keys, and loadSettings reads it back into the fields and table. A stored chain
 * with more rules than the panel can show leaves enabled false, keeps the warning card in front
 * and is saved unchanged. All tests share the filter.* keys of the one Settings store, so each
 * begins by removing them.
 */
package evrodor.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evrodor.Settings;
import evrodor.filter.Filter;
import evrodor.filter.FilterFactory;
import evrodor.filter.FilterItem;

import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class SimpleFilterPanelTest {
    private static Settings s = Settings.getInstance();

    /** Name, action, rule count and first rule type of a stored filter. */
    static String filter(int i) {
        String p = "filter." + i + ".";
        return s.get(p + "name") + "|" + s.get(p + "action") + "|" + s.get(p + "rule.count") + "|"
            + s.get(p + "rule.0.type");
    }

    @Test
    public void savedChainIsReadBack() {
        s.removePrefix("filter.");
        SimpleFilterPanel panel = new SimpleFilterPanel(null);
        panel.loadSettings();
        assertTrue(panel.enabled);
        // Field 0 is the large-message size, field 1 the percent and field 2 the foreign size, as
        // the keys checked below show.
        List fields = Widgets.all(panel, JTextField.class);
        ((JTextField) fields.get(0)).setText("5000");
        ((JTextField) fields.get(1)).setText("10");
        ((JTextField) fields.get(2)).setText("2000");
        SiFiTableModel rows = (SiFiTableModel) ((JTable) Widgets.all(panel, JTable.class).get(0)).getModel();
        // Each row is subject, esub key and bucket. An empty key gives a plain subject rule and a
        // filled one an esub rule, and the bucket is stored as to- plus its name.
        rows.setData(new String[][] {{"plain", "", "mine"}, {"secret subject", "pass", "box"}});
        panel.saveSettings();

        // Five filters in all: large messages, the two rows, large foreign and percent foreign.
        assertEquals("5", s.get("filter.count"));
        assertEquals("Large Messages|no|1|size", filter(0));
        assertEquals("5000 -1", s.get("filter.0.rule.0.from") + " " + s.get("filter.0.rule.0.to"));
        assertEquals("Subject|to-mine|1|subject", filter(1));
        assertEquals("plain", s.get("filter.1.rule.0.subject"));
        assertEquals("ESub|to-box|1|esub", filter(2));
        assertEquals("pass", s.get("filter.2.rule.0.esub"));
        assertEquals("Large Foreign|no|1|size", filter(3));
        assertEquals("2000", s.get("filter.3.rule.0.from"));
        assertEquals("Percent Foreign|yes|1|random", filter(4));
        assertEquals("10", s.get("filter.4.rule.0.percent"));
        Filter chain = new FilterFactory().buildFilter(s.getProperties(), "filter.");
        // An item of 100 bytes passes the 5000-byte filter and reaches to-mine, while at 6000
        // bytes the first filter catches it with no.
        assertEquals("to-mine", chain.getBucket(new FilterItem("plain", "a@b", 2, 100, 1, 1)));
        assertEquals("no", chain.getBucket(new FilterItem("plain", "a@b", 2, 6000, 1, 1)));

        SimpleFilterPanel again = new SimpleFilterPanel(null);
        again.loadSettings();
        assertTrue(again.enabled);
        fields = Widgets.all(again, JTextField.class);
        assertEquals("5000 10 2000", ((JTextField) fields.get(0)).getText() + " "
            + ((JTextField) fields.get(1)).getText() + " " + ((JTextField) fields.get(2)).getText());
        rows = (SiFiTableModel) ((JTable) Widgets.all(again, JTable.class).get(0)).getModel();
        assertEquals(2, rows.getRowCount());
        assertArrayEquals(new String[] {"secret subject", "pass", "box"}, rows.getDataAt(1));
    }

    @Test
    public void chainItCannotShowKeepsWarningCard() {
        s.removePrefix("filter.");
        // Two rules in one filter go beyond what the panel shows, so it must keep the warning card
        // and leave the chain as stored.
        s.put("filter.count", "1");
        s.put("filter.0.name", "Mixed");
        s.put("filter.0.action", "no");
        s.put("filter.0.rule.count", "2");
        s.put("filter.0.rule.0.type", "always");
        s.put("filter.0.rule.1.type", "never");
        SimpleFilterPanel panel = new SimpleFilterPanel(null);
        panel.loadSettings();
        assertFalse(panel.enabled);
        assertTrue(panel.getComponent(0).isVisible());
        panel.saveSettings();
        assertEquals("1", s.get("filter.count"));
        assertEquals("Mixed|no|2|always", filter(0));

        // Proceed switches to the editing card, component 1.
        Widgets.button(panel, "Proceed", 0).doClick();
        assertTrue(panel.getComponent(1).isVisible());
    }
}
