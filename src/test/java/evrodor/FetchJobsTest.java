/*
 * Runs whole fetches through Cli.run against a loopback NntpPeer holding articles 1 to 4, with the
 * subjects mine, yes, no and other. setUp points the shared Settings at that peer, clears old
 * filters and writes three subject filters. The expected outcome is that article 1 is fetched and
 * saved to messages/mine.mbx, article 2 is fetched but not saved, and articles 3 and 4 are never
 * requested. Settings writes evrodor.properties and fetches write into messages/, so each test
 * first resets both; stored, read and deleteMessages are also used by the gui tests.
 */
package evrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evrodor.cli.Cli;
import evrodor.filter.FilterFactory;
import evrodor.gui.ConfigWindow;
import evrodor.gui.StatusPanel;
import evrodor.gui.Widgets;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The fetch jobs: clifetch, guifetch, the config window's Start, and Cancel.
 */
public class FetchJobsTest {
    private NntpPeer peer;

    @Before
    public void setUp() throws Exception {
        peer = new NntpPeer(1, new String[] {"mine", "yes", "no", "other"});
        Settings s = Settings.getInstance();
        s.put("fetcher.host", "localhost");
        s.put("fetcher.port", "" + peer.getPort());
        s.put("fetcher.user", "");
        s.put("fetcher.group", "alt.test");
        // Starting from an empty watermark, a complete fetch of articles 1 to 4 is expected to
        // leave 5, one past the newest.
        s.put("fetcher.watermark", "");
        s.put("fetcher.maxFirstTime", "4");
        // Drops filters left by other tests so that filter.0 to filter.2 with filter.count 3 make
        // up the whole chain.
        s.removePrefix("filter.");
        putFilter(0, "to-mine", "mine");
        putFilter(1, "yes", "yes");
        putFilter(2, "no", "no");
        s.put("filter.count", "3");
        deleteMessages();
    }

    @After
    public void tearDown() throws IOException {
        peer.close();
    }

    /**
     * The action is the bucket name: to-mine sends matches to mine.mbx, while yes and no are
     * checked by which ARTICLE commands the peer receives.
     */
    static void putFilter(int i, String action, String subject) {
        Settings s = Settings.getInstance();
        s.put("filter." + i + ".name", "Subject");
        s.put("filter." + i + ".action", action);
        s.put("filter." + i + ".rule.count", "1");
        s.put("filter." + i + ".rule.0.type", "subject");
        s.put("filter." + i + ".rule.0.subject", subject);
    }

    public static void deleteMessages() {
        File[] files = new File("messages").listFiles();
        // listFiles gives null when messages/ does not exist yet, and the loop condition treats
        // that as nothing to delete.
        for (int i = 0; files != null && i < files.length; i++) files[i].delete();
    }

    /** The settings as the file on disk holds them. */
    public static Properties stored() throws IOException {
        Properties stored = new Properties();
        InputStream in = new FileInputStream("evrodor.properties");
        stored.load(in);
        in.close();
        return stored;
    }

    static String read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        byte[] buf = new byte[(int) f.length()];
        in.read(buf);
        in.close();
        // ISO-8859-1 turns each byte into one char, so the mailbox text can be compared directly
        // with NntpPeer.article output.
        return new String(buf, "ISO-8859-1");
    }

    @Test
    public void consoleFetchSavesSelectedArticlesAndKeepsWatermark() throws Exception {
        Cli.run(null);
        String mbox = read(new File("messages/mine.mbx"));
        assertTrue(mbox.startsWith("From evrodor@invalid "));
        assertTrue(mbox.endsWith("\r\n" + NntpPeer.article(1, "mine")));
        assertEquals(1, new File("messages").list().length);
        // Article 2 matches the yes filter and must be fetched even though no mailbox gets it; 3
        // (no) and 4 (no filter) must never be requested.
        assertTrue(peer.commands.contains("ARTICLE 2"));
        assertFalse(peer.commands.contains("ARTICLE 3"));
        assertFalse(peer.commands.contains("ARTICLE 4"));
        assertEquals("5", stored().getProperty("fetcher.watermark"));

        // The second run starts from watermark 5, past the newest article, so the console is
        // captured to catch the Nothing to do. message; System.out is restored in finally so a
        // failure does not leave later tests without output.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            Cli.run(null);
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString().contains("Nothing to do."));
    }

    @Test
    public void unwritableMailboxKeepsTheWatermark() throws Exception {
        // A directory under the mailbox name makes the save fail; the watermark must then stay
        // empty so the next run fetches those articles again.
        new File("messages/mine.mbx").mkdirs();
        Cli.run(null);
        new File("messages/mine.mbx").delete();
        assertEquals("", stored().getProperty("fetcher.watermark"));
    }

    @Test
    public void windowFetchShowsStoredCount() throws Exception {
        StatusPanel wnd = new StatusPanel();
        wnd.showAsFrame();
        // Passing the panel instead of null makes the fetch report to the window; afterwards OK
        // must be enabled and Cancel disabled.
        Cli.run(wnd);
        Widgets.flush();
        assertTrue(Widgets.labels(wnd).contains("Stored 1 articles"));
        assertTrue(Widgets.button(wnd, "OK", 0).isEnabled());
        assertFalse(Widgets.button(wnd, "Cancel", 0).isEnabled());
        SwingUtilities.getWindowAncestor(wnd).dispose();
    }

    @Test
    public void startButtonFetchesInStatusDialog() throws Exception {
        ConfigWindow cw = new ConfigWindow();
        final AbstractButton start = Widgets.button(cw, "Start", 0);
        // Start is clicked on the event thread. The loop then polls every 100 ms, up to 100 times,
        // for a visible dialog whose OK button is enabled, taken here as the sign that the fetch
        // has ended.
        SwingUtilities.invokeLater(new Runnable() { public void run() { start.doClick(); } });
        AbstractButton ok = null;
        for (int tries = 0; tries < 100 && (ok == null || !ok.isEnabled()); tries++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isVisible()) ok = Widgets.button(windows[i], "OK", 0);
            }
        }
        assertTrue(Widgets.labels(ok.getParent()).contains("Stored 1 articles"));
        ok.doClick();
        cw.dispose();
        assertTrue(new File("messages/mine.mbx").exists());
        assertEquals("5", Settings.getInstance().get("fetcher.watermark"));
    }

    @Test
    public void cancelStopsTheFetch() throws Exception {
        StatusPanel wnd = new StatusPanel();
        Properties props = Settings.getInstance().getProperties();
        Fetcher fetcher = new Fetcher(props, "fetcher.", wnd);
        wnd.setFetcher(fetcher);
        // Cancel is pressed before fetch is called, so fetch returns the position it was given, 1,
        // rather than 5, and never sends XOVER.
        Widgets.button(wnd, "Cancel", 0).doClick();
        assertEquals(1, fetcher.fetch("alt.test", 1, new FilterFactory().buildFilter(props, "filter.")));
        Widgets.flush();
        assertTrue(Widgets.labels(wnd).contains("Stopped by user."));
        assertTrue(Widgets.button(wnd, "OK", 0).isEnabled());
        assertFalse(peer.commands.toString().contains("XOVER"));
    }
}
