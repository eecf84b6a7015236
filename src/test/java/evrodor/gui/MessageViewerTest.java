/*
 * Saves two articles through ArticleSaver under the buckets to-view and view, and both end up in
 * messages/view.mbx. MessageViewer must then list that file, show one table row per message and
 * show a selected message's text. Delete File must remove both the file and its list entry.
 */
package evrodor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evrodor.ArticleSaver;
import evrodor.FetchJobsTest;
import evrodor.NntpPeer;

import java.io.File;
import java.io.IOException;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.Test;

public class MessageViewerTest {
    @Test
    public void viewerListsShowsAndDeletesMailbox() throws IOException {
        // Clears messages/ so that view.mbx is the only file in the list.
        FetchJobsTest.deleteMessages();
        ArticleSaver.getInstance().handleArticle(NntpPeer.article(1, "first"), "to-view");
        ArticleSaver.getInstance().handleArticle(NntpPeer.article(2, "second"), "view");

        MessageViewer viewer = new MessageViewer();
        JList files = (JList) Widgets.all(viewer, JList.class).get(0);
        JTable table = (JTable) Widgets.all(viewer, JTable.class).get(0);
        assertEquals("view.mbx", files.getModel().getElementAt(0).toString());
        files.setSelectedIndex(0);
        assertEquals(2, table.getRowCount());
        // Column 0 is a time in the form day name, month name, day, hh:mm:ss and four-digit year;
        // columns 1 to 3 come from the From, Subject and Date headers.
        assertTrue(((String) table.getValueAt(1, 0)).matches("\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d \\d{4}"));
        assertEquals("poster2@example.invalid", table.getValueAt(1, 1));
        assertEquals("second", table.getValueAt(1, 2));
        assertEquals("Thu, 17 Dec 2026 12:00:02 +0000", table.getValueAt(1, 3));
        table.setRowSelectionInterval(1, 1);
        String shown = ((JTextArea) Widgets.all(viewer, JTextArea.class).get(0)).getText();
        assertTrue(shown.endsWith("Subject: second\nDate: Thu, 17 Dec 2026 12:00:02 +0000\nMessage-ID: <2@test>\n\nBody of 2\n.dotted line\n"));

        Widgets.button(viewer, "Delete File", 0).doClick();
        assertFalse(new File("messages/view.mbx").exists());
        assertEquals(0, files.getModel().getSize());
        viewer.dispose();
    }
}
