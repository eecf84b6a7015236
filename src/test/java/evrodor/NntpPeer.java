/*
 * The constructor binds a free loopback port and starts the accept loop as a daemon thread. Each
 * accepted connection is served on its own daemon thread, so neither kind of thread keeps the test
 * JVM alive. serve answers one command per line and flushes each reply. It also adds every command
 * to the synchronized commands list, which test threads read while connection threads write. close
 * shuts the server socket, which makes accept throw and ends the loop.
 */
package evrodor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: a scripted news server on loopback. It holds the articles first.. with the given
 * subjects, answers greeting, AUTHINFO, GROUP, XOVER, ARTICLE and QUIT as a news server does, and
 * records every command it receives.
 */
public class NntpPeer extends Thread {
    /**
     * Read when each connection opens, so a test can swap in a refusing greeting between
     * connections.
     */
    public String greeting = "200 test server ready";
    public List commands = Collections.synchronizedList(new ArrayList());
    /** Set when an ARTICLE command came in before the reply to the one before was sent. */
    public volatile boolean pipelined;
    private ServerSocket server;
    private int first;
    private String[] subjects;

    public NntpPeer(int first, String[] subjects) throws IOException {
        this.first = first;
        this.subjects = subjects;
        // Port 0 lets the system pick a free port, which getPort reports; the backlog is 5.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The article text as ARTICLE sends it, before dot-stuffing. */
    public static String article(int n, String subject) {
        // The seconds digit is n % 10, so article 2 gets 12:00:02. The final line starts with a
        // dot so that dot-stuffing is exercised.
        return "Path: test!not-for-mail\r\nFrom: poster" + n + "@example.invalid\r\nSubject: " + subject
            + "\r\nDate: Thu, 17 Dec 2026 12:00:0" + (n % 10) + " +0000\r\nMessage-ID: <" + n + "@test>\r\n\r\n"
            + "Body of " + n + "\r\n.dotted line\r\n";
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        try {
            while (true) {
                final Socket s = server.accept();
                Thread connection = new Thread() {
                    public void run() {
                        try {
                            serve(s);
                        } catch (IOException ex) {
                            // the client went away
                        }
                    }
                };
                connection.setDaemon(true);
                connection.start();
            }
        } catch (IOException ex) {
            // closed
        }
    }

    private void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
        // With first 10 and ten subjects, last is 19; subjects[n - first] maps article numbers
        // back to array positions.
        int last = first + subjects.length - 1;
        out.write(greeting + "\r\n");
        out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            commands.add(line);
            String[] w = line.split(" ");
            if (w[0].equals("AUTHINFO")) {
                // USER always gets 381; PASS gets 281 only for secret, and 481 otherwise.
                out.write(w[1].equals("USER") ? "381 password please\r\n"
                    : w[2].equals("secret") ? "281 welcome\r\n" : "481 rejected\r\n");
            } else if (w[0].equals("GROUP")) {
                // The GROUP reply gives the count, the first and last numbers, then the group name
                // echoed back.
                out.write("211 " + subjects.length + " " + first + " " + last + " " + w[1] + "\r\n");
            } else if (w[0].equals("XOVER")) {
                String[] range = w[1].split("-");
                out.write("224 overview follows\r\n");
                for (int n = Integer.parseInt(range[0]); n <= Integer.parseInt(range[1]); n++) {
                    // Overview fields are number, subject, from, date, message id, empty
                    // references, a byte count taken from the article text, 2 lines and an Xref.
                    String art = article(n, subjects[n - first]);
                    out.write(n + "\t" + subjects[n - first] + "\tposter" + n + "@example.invalid\tdate\t<" + n
                        + "@test>\t\t" + art.length() + "\t2\tXref: test\r\n");
                }
                out.write(".\r\n");
            } else if (w[0].equals("ARTICLE")) {
                // in.ready() is true when the next command has already arrived before this reply
                // is written, which means the client sent requests ahead of the replies.
                pipelined |= in.ready();
                int n = Integer.parseInt(w[1]);
                // Dot-stuffing gives a line that starts with a dot a second one, so .dotted line
                // goes out as ..dotted line and cannot be taken for the lone-dot terminator.
                String art = article(n, subjects[n - first]).replaceAll("\r\n\\.", "\r\n..");
                out.write("220 " + n + " <" + n + "@test> article\r\n" + art + ".\r\n");
            } else if (w[0].equals("QUIT")) {
                out.write("205 bye\r\n");
                out.flush();
                break;
            } else {
                out.write("500 unknown command\r\n");
            }
            out.flush();
        }
        s.close();
    }
}
