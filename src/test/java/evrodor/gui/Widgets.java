package evrodor.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the widgets of a window in the order they were added, as a user finds them
 * on screen.
 */
public class Widgets {
    public static List all(Component c, Class type) {
        List found = new ArrayList();
        collect(c, type, found);
        return found;
    }

    private static void collect(Component c, Class type, List found) {
        if (type.isInstance(c)) found.add(c);
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) collect(children[i], type, found);
        }
    }

    /** The n-th button (from 0) that carries this label. */
    public static AbstractButton button(Component c, String label, int n) {
        List buttons = all(c, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton b = (AbstractButton) buttons.get(i);
            if (label.equals(b.getText()) && n-- == 0) return b;
        }
        throw new AssertionError("No button " + label);
    }

    /** Texts of all labels, one a line. */
    public static String labels(Component c) {
        StringBuffer sb = new StringBuffer();
        List labels = all(c, javax.swing.JLabel.class);
        for (int i = 0; i < labels.size(); i++) sb.append(((javax.swing.JLabel) labels.get(i)).getText()).append("\n");
        return sb.toString();
    }

    /** Waits until the event thread has run everything posted so far. */
    public static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    }
}
