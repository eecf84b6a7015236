/*
 * Holds the header fields that rules match on, and parses them from one tab-separated XOVER line.
 * fromXOVER reads the article number, subject and from. It skips the date, message-id and
 * references fields, then reads bytes and lines. An empty bytes or lines field becomes -1.
 */
package evrodor.filter;

import java.io.IOException;

public class FilterItem {
    private String from;
    private String subject;
    private int lines;
    private int bytes;
    private int totalHeaders;
    private int artNo;

    public FilterItem(String subject, String from, int lines, int bytes, int artNo, int totalHeaders) {
        this.from = from;
        this.subject = subject;
        this.lines = lines;
        this.bytes = bytes;
        this.artNo = artNo;
        this.totalHeaders = totalHeaders;
    }

    public String getFrom() {
        return from;
    }
    public String getSubject() {
        return subject;
    }
    public int getLines() {
        return lines;
    }
    public int getSize() {
        return bytes;
    }
    public int getArticleNumber() {
        return artNo;
    }

    public static FilterItem fromXOVER(String line, int totalHeaders) throws IOException {
        String subject, from;
        int bytes, lines;
        int pos;
        pos = line.indexOf("\t");
        if (pos == -1) throw new IOException();
        int artno = Integer.parseInt(line.substring(0, pos));
        line = line.substring(pos+1);
        pos = line.indexOf("\t");
        if (pos == -1) throw new IOException();
        subject = line.substring(0, pos);
        line = line.substring(pos+1);
        pos = line.indexOf("\t");
        if (pos == -1) throw new IOException();
        from = line.substring(0, pos);
        line = line.substring(pos+1);
        pos = line.indexOf("\t");
        if (pos == -1) throw new IOException();
        line = line.substring(pos+1);
        pos = line.indexOf("\t");
        if (pos == -1) throw new IOException();
        line = line.substring(pos+1);
        pos = line.indexOf("\t");
        if (pos == -1) throw new IOException();
        line = line.substring(pos+1);
        pos = line.indexOf("\t");
        if (pos == -1) throw new IOException();
        if (pos == 0)
            bytes = -1;
        else
            bytes = Integer.parseInt(line.substring(0, pos));
        line = line.substring(pos+1);
        pos = line.indexOf("\t");
        // Lines may be the last field, so no tab has to follow it; any later fields are ignored.
        if (pos == -1) pos = line.length();
        if (pos == 0)
            lines = -1;
        else
            lines = Integer.parseInt(line.substring(0, pos));
        return new FilterItem(subject, from, lines, bytes, artno, totalHeaders);
    }
}
