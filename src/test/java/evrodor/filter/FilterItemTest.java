/*
 * FilterItem.fromXOVER reads a tab-separated overview line: the number, subject and sender come
 * from fields one to three, and size and lines from the seventh and eighth. Empty size or lines
 * fields give -1, and a line with too few fields must end in an IOException.
 */
package evrodor.filter;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class FilterItemTest {
    @Test
    public void overviewLineGivesNumberSubjectFromSizeAndLines() throws IOException {
        FilterItem fi = FilterItem.fromXOVER("7\tHello\tme@example.invalid\tdate\t<id@x>\t<ref@x>\t1234\t56\tXref: a", 10);
        assertEquals(7, fi.getArticleNumber());
        assertEquals("Hello", fi.getSubject());
        assertEquals("me@example.invalid", fi.getFrom());
        assertEquals(1234, fi.getSize());
        assertEquals(56, fi.getLines());

        FilterItem empty = FilterItem.fromXOVER("8\ts\tf\td\t<i>\t\t\t", 10);
        assertEquals(-1, empty.getSize());
        assertEquals(-1, empty.getLines());
    }

    @Test(expected = IOException.class)
    public void tooFewFieldsAreRejected() throws IOException {
        FilterItem.fromXOVER("9\tsubject\tfrom\tdate\t<id>\t", 10);
    }
}
