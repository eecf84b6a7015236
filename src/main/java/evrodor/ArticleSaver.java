/*
 * Appends stored articles to one mbox-style file per bucket in a "messages" directory under the
 * working directory. All writes go through one shared instance, and its synchronized handleArticle
 * keeps articles from different callers from interleaving.
 */
package evrodor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ArticleSaver {
    private static ArticleSaver instance = null;
    public static synchronized ArticleSaver getInstance() {
        if (instance == null) {
            instance = new ArticleSaver();
        }
        return instance;
    }
    /**
     * Lets code in this package replace the instance that later getInstance calls return.
     */
    protected static void setInstance(ArticleSaver as) {
        instance = as;
    }

    private ArticleSaver() {

    }

    public synchronized void handleArticle(String art,String targetBucket) throws IOException {
        Writer w = null;
        try {

            // A leading "to-" is dropped, so buckets "to-work" and "work" both end up in
            // messages/work.mbx.
            if (targetBucket.startsWith("to-")) {
                targetBucket = targetBucket.substring(3);
            }
            File dest = new File("messages");
            if (!dest.exists()) {
                dest.mkdir();
            }

            // The file is opened for appending, so earlier articles stay. ISO-8859-1 matches the
            // charset Fetcher reads with, so each character goes back out as the byte it came
            // from. Each article is preceded by a "From " separator line holding the current GMT
            // time.
            w = new OutputStreamWriter(new FileOutputStream(new File(dest, targetBucket + ".mbx"), true), "ISO-8859-1");
            DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            w.write("From evrodor@invalid " + df.format(new Date()) + "\r\n");
            w.write(art);

            w.flush();
        }
        finally {
            // A failed write reaches the caller, so the fetch stops before the watermark moves on.
            if (w != null) {
                w.close();
            }
        }
    }

}
