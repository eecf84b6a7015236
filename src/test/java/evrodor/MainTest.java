/*
 * Runs Main with an unknown argument and checks the usage text it prints, capturing System.out and
 * restoring it in finally so a failure does not leave later tests writing into the buffer.
 */
package evrodor;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {
    @Test
    public void unknownArgumentPrintsUsage() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            Main.main(new String[] {"bogus"});
        } finally {
            System.setOut(console);
        }
        String text = out.toString();
        assertTrue(text.contains("Usage:"));
        assertTrue(text.contains("java -jar evrodor.jar clifetch\n   starts the fetch on command line."));
        assertTrue(text.contains("java -jar evrodor.jar viewer\n   starts the message viewer window."));
    }
}
