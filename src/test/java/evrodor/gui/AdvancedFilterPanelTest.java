/*
 * Drives AdvancedFilterPanel through its fields and buttons and checks the filter.* keys it writes
 * to the shared Settings. SimpleFilterPanelTest.filter reads those keys back as name|action|rule
 * count|first rule type. Buttons with the same label are told apart by index: 0 acts on the filter
 * list and 1 on the rule list.
 */
package evrodor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import evrodor.Settings;
import evrodor.filter.FilterFactory;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

public class AdvancedFilterPanelTest {
    private Settings s = Settings.getInstance();

    @Test
    public void filtersAndRulesAreAddedEditedMovedAndRemoved() {
        s.removePrefix("filter.");
        AdvancedFilterPanel panel = new AdvancedFilterPanel(null);
        panel.refreshFilterListModel();
        JList filters = (JList) Widgets.all(panel, JList.class).get(0);
        JList rules = (JList) Widgets.all(panel, JList.class).get(1);

        Widgets.button(panel, "Add", 0).doClick();
        // A new filter starts named <new Filter>, with action no and one never rule.
        assertEquals("<new Filter>|no|1|never", SimpleFilterPanelTest.filter(0));
        ((JTextField) Widgets.all(panel, JTextField.class).get(0)).setText("Big");
        rules.setSelectedIndex(0);
        ((JComboBox) Widgets.all(panel, JComboBox.class).get(1))
            .setSelectedItem(new FilterFactory().getFilterProperties("size"));
        ((JTextField) Widgets.all(panel, JTextField.class).get(2)).setText("500");
        panel.saveFilter();
        assertEquals("Big|no|1|size", SimpleFilterPanelTest.filter(0));
        // Only from was typed, so to was stored as -1, the open bound.
        assertEquals("500 -1", s.get("filter.0.rule.0.from") + " " + s.get("filter.0.rule.0.to"));
        assertEquals("Size rule (bytes) (500, -1)", rules.getModel().getElementAt(0).toString());

        Widgets.button(panel, "Add", 0).doClick();
        filters.setSelectedIndex(1);
        // Up swaps the two filters with all their keys, so Big's rule parameters move to filter.1
        // along with it.
        Widgets.button(panel, "Up", 0).doClick();
        assertEquals("<new Filter>|no|1|never", SimpleFilterPanelTest.filter(0));
        assertEquals("Big|no|1|size", SimpleFilterPanelTest.filter(1));
        assertEquals("500", s.get("filter.1.rule.0.from"));

        filters.setSelectedIndex(1);
        Widgets.button(panel, "Add", 1).doClick();
        assertEquals("2", s.get("filter.1.rule.count"));
        rules.setSelectedIndex(0);
        Widgets.button(panel, "Remove", 1).doClick();
        assertEquals("Big|no|1|never", SimpleFilterPanelTest.filter(1));
        // Removing rule 0 shifts the added never rule down to 0 and drops both the size rule's
        // from and the old rule 1 keys.
        assertNull(s.get("filter.1.rule.0.from"));
        assertNull(s.get("filter.1.rule.1.type"));

        filters.setSelectedIndex(0);
        Widgets.button(panel, "Remove", 0).doClick();
        // Removing filter 0 moves Big down to index 0 and leaves no filter.1 keys behind.
        assertEquals("1", s.get("filter.count"));
        assertEquals("Big|no|1|never", SimpleFilterPanelTest.filter(0));
        assertNull(s.get("filter.1.name"));
    }
}
