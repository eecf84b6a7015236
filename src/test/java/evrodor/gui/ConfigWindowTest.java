/*
 * Types general settings into the first seven text fields of ConfigWindow and saves them by
 * switching tab. It then checks that the file on disk and a new window both hold the same values.
 * values and keys are paired by index, in the order the fields appear.
 */
package evrodor.gui;

import static org.junit.Assert.assertEquals;

import evrodor.FetchJobsTest;
import evrodor.Settings;

import java.util.List;
import java.util.Properties;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

public class ConfigWindowTest {
    @Test
    public void generalSettingsAreSavedAndShownAgain() throws Exception {
        Settings.getInstance().removePrefix("filter.");
        String[] values = {"news.example", "1119", "reader", "pw", "alt.test", "42", "10"};
        ConfigWindow cw = new ConfigWindow();
        List fields = Widgets.all(cw, JTextField.class);
        for (int i = 0; i < values.length; i++) ((JTextField) fields.get(i)).setText(values[i]);
        // Leaving the tab saves it.
        ((JTabbedPane) Widgets.all(cw, JTabbedPane.class).get(0)).setSelectedIndex(2);
        cw.dispose();

        // Read from evrodor.properties rather than Settings, so the check covers what was written
        // to disk.
        Properties stored = FetchJobsTest.stored();
        String[] keys = {"host", "port", "user", "pass", "group", "watermark", "maxFirstTime"};
        ConfigWindow again = new ConfigWindow();
        fields = Widgets.all(again, JTextField.class);
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], stored.getProperty("fetcher." + keys[i]));
            assertEquals(values[i], ((JTextField) fields.get(i)).getText());
        }
        again.dispose();
    }
}
