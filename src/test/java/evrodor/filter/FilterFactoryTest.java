/*
 * Writes filters into a Properties under the prefix f. in the layout FilterFactory.buildFilter
 * reads, builds the chain and checks which action name getBucket returns for a FilterItem. matches
 * resets to one filter holding one rule and reports whether the item reached it.
 * chainTakesTheFirstFilterThatMatches adds several filters, so there the order decides.
 */
package evrodor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class FilterFactoryTest {
    private static final String ESUB = "0102030405060708914e49a432c7a64c4ce75e4ee4d4d8f3";
    private Properties props = new Properties();
    private int count = 0;

    /** Adds a filter with one rule; params are name, value pairs. */
    private void filter(String action, String type, String[] params) {
        // The new filter takes index count, and f.count is raised after it, so each call appends
        // one filter to the chain.
        String p = "f." + count + ".";
        props.setProperty(p + "action", action);
        props.setProperty(p + "rule.count", "1");
        props.setProperty(p + "rule.0.type", type);
        for (int i = 0; i < params.length; i += 2) props.setProperty(p + "rule.0." + params[i], params[i + 1]);
        props.setProperty("f.count", "" + ++count);
    }

    private String bucket(String subject, int bytes, int lines) {
        // FilterItem gets the subject, the sender a@b, then lines before bytes. getBucket gives
        // the action of the filter that matched, or null when none did.
        return new FilterFactory().buildFilter(props, "f.").getBucket(new FilterItem(subject, "a@b", lines, bytes, 1, 1));
    }

    private boolean matches(String type, String[] params, String subject, int bytes, int lines) {
        // Clearing drops the filters of earlier calls, which would otherwise come first in the
        // chain.
        props.clear();
        count = 0;
        filter("hit", type, params);
        return "hit".equals(bucket(subject, bytes, lines));
    }

    @Test
    public void subjectRules() {
        String[] exact = {"subject", "abc"};
        assertTrue(matches("subject", exact, "abc", 1, 1));
        assertFalse(matches("subject", exact, "abcd", 1, 1));
        String[] part = {"substring", "bc"};
        assertTrue(matches("subjectsubstring", part, "abcd", 1, 1));
        // Substring matching is case-sensitive, so bc is not found in aBCd.
        assertFalse(matches("subjectsubstring", part, "aBCd", 1, 1));
    }

    @Test
    public void esubRuleMatchesOnlyTheEsubOfItsSubjectUnderItsKey() {
        // ESUB matches only with the subject secret subject and the key pass; a different subject
        // or key, or the plain subject itself, must miss.
        assertTrue(matches("esub", new String[] {"subject", "secret subject", "esub", "pass"}, ESUB, 1, 1));
        assertFalse(matches("esub", new String[] {"subject", "other subject", "esub", "pass"}, ESUB, 1, 1));
        assertFalse(matches("esub", new String[] {"subject", "secret subject", "esub", "wrong"}, ESUB, 1, 1));
        assertFalse(matches("esub", new String[] {"subject", "secret subject", "esub", "pass"}, "secret subject", 1, 1));
    }

    @Test
    public void sizeAndLinesBoundsAreInclusiveAndMinusOneIsOpen() {
        // -1 leaves a bound open, and both bounds count as inside: 100 bytes hits from 100 and 99
        // misses; 20 lines hits to 20 and 21 misses.
        String[] atLeast = {"from", "100", "to", "-1"};
        assertTrue(matches("size", atLeast, "s", 100, 1));
        assertTrue(matches("size", atLeast, "s", 1000000, 1));
        assertFalse(matches("size", atLeast, "s", 99, 1));
        String[] atMost = {"from", "-1", "to", "20"};
        assertTrue(matches("lines", atMost, "s", 1, 20));
        assertFalse(matches("lines", atMost, "s", 1, 21));
    }

    @Test
    public void randomAndConstantRules() {
        // Random rules are tried 50 times because one pass could hit by chance; 0 percent must
        // never hit and 100 percent must always hit.
        for (int i = 0; i < 50; i++) {
            assertFalse(matches("random", new String[] {"percent", "0"}, "s", 1, 1));
            assertTrue(matches("random", new String[] {"percent", "100"}, "s", 1, 1));
        }
        assertTrue(matches("always", new String[0], "s", 1, 1));
        assertFalse(matches("never", new String[0], "s", 1, 1));
    }

    @Test
    public void chainTakesTheFirstFilterThatMatches() {
        filter("first", "never", new String[0]);
        filter("second", "subject", new String[] {"subject", "s"});
        filter("third", "always", new String[0]);
        // The subject s skips the never filter and matches second, while t falls through to the
        // always filter. With f.count lowered to 2, the third filter is not built and t lands
        // nowhere.
        assertEquals("second", bucket("s", 1, 1));
        assertEquals("third", bucket("t", 1, 1));
        props.setProperty("f.count", "2");
        assertNull(bucket("t", 1, 1));
    }

    @Test(expected = RuntimeException.class)
    public void unknownRuleTypeIsRejected() {
        matches("colour", new String[0], "s", 1, 1);
    }
}
