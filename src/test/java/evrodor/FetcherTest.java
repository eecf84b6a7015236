/*
 * Drives Fetcher directly against a peer holding articles 10 to 19 and records each ArticleHandler
 * callback as text in events, so every test checks the exact order and arguments of the callbacks.
 * The filter all puts every article into the to-all bucket. fetch returns the next watermark,
 * which is 20 here whenever the group is read to its end.
 */
package evrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import evrodor.filter.ConstantRule;
import evrodor.filter.Filter;
import evrodor.filter.RuleFilter;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FetcherTest {
    private NntpPeer peer;
    private StringBuffer events = new StringBuffer();
    private Filter all = new RuleFilter("to-all", new ConstantRule(true));
    /**
     * Per-header and per-article progress callbacks and setFetcher record nothing, so events holds
     * only the milestones compared below.
     */
    private ArticleHandler recorder = new ArticleHandler() {
        public void handleArticle(String art, String bucket) { events.append("article " + bucket + ";"); }
        public void postingsLost(int count) { events.append("lost " + count + ";"); }
        public void finished(boolean haveHeaders, int stored, int loaded, int saved) { events.append("finished " + haveHeaders + " " + stored + ";"); }
        public void stopped() { events.append("stopped;"); }
        public void startHeaders(int from, int to) { events.append("headers " + from + "-" + to + ";"); }
        public void doneHeaders(int headers, int bodies, int bytes) { events.append("done " + headers + " " + bodies + ";"); }
        public void articleFetched() { }
        public void headerFetched() { }
        public void setFetcher(Fetcher fetcher) { }
    };

    @Before
    public void setUp() throws IOException {
        peer = new NntpPeer(10, new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"});
    }

    @After
    public void tearDown() throws IOException {
        peer.close();
    }

    private Fetcher fetcher(String password) {
        // The peer answers 281 only to the password secret; any other password gets 481.
        return new Fetcher("localhost", peer.getPort(), "reader", password, recorder);
    }

    @Test
    public void negativeFirstPositionCountsBackFromTheNewest() throws IOException {
        // -3 means the three newest: 19 - 3 + 1 = 17, so headers 17-19 are requested and three
        // articles stored.
        assertEquals(20, fetcher("secret").fetch("alt.test", -3, all));
        assertEquals("headers 17-19;done 3 3;article to-all;article to-all;article to-all;finished true 3;", events.toString());
        assertTrue(peer.commands.contains("AUTHINFO PASS secret"));
        // a server stops reading while its replies lie unread, so requests sent ahead of them can hang
        assertFalse(peer.pipelined);
    }

    @Test
    public void postingsBelowTheFirstArticleAreReportedLost() throws IOException {
        // Position 5 is below the server's first article 10, so articles 5 to 9, five in all, are
        // reported lost before the headers 10-19.
        assertEquals(20, fetcher("secret").fetch("alt.test", 5, all));
        assertTrue(events.toString().startsWith("lost 5;headers 10-19;done 10 10;"));
    }

    @Test
    public void nothingNewFinishesWithoutHeaders() throws IOException {
        // Position 20 is already past the newest article 19, so no XOVER is sent and finished
        // reports no headers.
        assertEquals(20, fetcher("secret").fetch("alt.test", 20, all));
        assertEquals("finished false 0;", events.toString());
        assertFalse(peer.commands.toString().contains("XOVER"));
    }

    @Test
    public void wrongServerReplyFailsAndKeepsTheWatermark() throws IOException {
        try {
            // The wrong password gets 481, and the fetch must end in an IOException.
            fetcher("wrong").fetch("alt.test", 10, all);
            fail("rejected password accepted");
        } catch (IOException expected) {
        }
        // The peer reads greeting each time a connection opens, so this refusal applies only from
        // here on. The fetchertest. keys keep this case apart from the fetcher. settings that
        // other tests use.
        peer.greeting = "502 access denied";
        Settings s = Settings.getInstance();
        s.put("fetchertest.host", "localhost");
        s.put("fetchertest.port", "" + peer.getPort());
        s.put("fetchertest.group", "alt.test");
        s.put("fetchertest.watermark", "12");
        try {
            new Fetcher(s.getProperties(), "fetchertest.", recorder).doFetch(s, "fetchertest.", all);
            fail("bad greeting accepted");
        } catch (IOException expected) {
        }
        assertEquals("12", s.get("fetchertest.watermark"));
        // No callback may fire, and the stored watermark 12 must survive the failed run.
        assertEquals("", events.toString());
    }
}
