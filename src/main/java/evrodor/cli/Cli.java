/*
 * Console front end for a fetch. run builds the filter from the "filter." settings and the fetcher
 * from the "fetcher." settings, then drives doFetch. Cli itself is the default handler: it prints
 * progress lines and one dot per retrieved article, and passes stored articles to the shared
 * ArticleSaver.
 */
package evrodor.cli;

import evrodor.ArticleHandler;
import evrodor.ArticleSaver;
import evrodor.Fetcher;
import evrodor.Settings;
import evrodor.filter.Filter;
import evrodor.filter.FilterFactory;

import java.io.IOException;

public class Cli implements ArticleHandler {

    public Cli() {

    }



    /**
     * Writes the article to a file.
     *
     * @param art Article text to write to the file
     */
    public void handleArticle(String art, String targetBucket) throws IOException
    {

        // Every bucket goes through the single ArticleSaver, which appends to that bucket's mbox
        // file.
        ArticleSaver.getInstance().handleArticle(art,targetBucket);
    }

    public void postingsLost(int count) {
        System.out.println("Warning: "+count+" Postings lost!");
    }

    public void finished(boolean haveHeaders,int articlesStored,int bytesLoaded,int bytesSaved)
    {
        if (haveHeaders) {
            System.out.println("\nLoaded "+bytesLoaded+" Bytes. Stored "+articlesStored+" articles ("+bytesSaved+" Bytes).");
        } else {
            System.out.println("Nothing to do.");
        }
    }

    public void stopped()
    {
         System.out.println("Fetcher stopped");
    }

    public void startHeaders(int from,int to)
    {
        // For example, from 4134 to 4233 this announces 100 headers.
        System.out.println("Fetching up to "+(to-from+1)+" message headers ("+from+"-"+to+")");
    }

    public void doneHeaders(int headerCount, int bodyCount, int byteCount)
    {
        System.out.println("Fetched "+headerCount+" message headers ("+byteCount+" Bytes)");
        System.out.println("Retrieving "+bodyCount+" articles");
    }

    public void articleFetched()
    {
        System.out.print(".");
    }

    /**
     * Header progress is not shown on the console.
     */
    public void headerFetched() {

    }

    /**
     * Nothing is kept; the console handler never calls stop.
     */
    public void setFetcher(Fetcher f)
    {
        
    }

    /**
     * A null handler means a plain console run. The fetcher is handed to the handler before
     * doFetch starts, so it is known before the first callback. An IOException is printed and
     * reported as finished(false,0,0,0), which the console handler shows as "Nothing to do.";
     * "Done." appears only on success.
     */
    public static void run(ArticleHandler ah)
    {
        if (ah==null) {
            ah=new Cli();
        }
        Settings s=Settings.getInstance();
        Filter f=new FilterFactory().buildFilter(s.getProperties(),"filter.");
        Fetcher fe=new Fetcher(s.getProperties(),"fetcher.",ah);
        ah.setFetcher(fe);
        try {
            fe.doFetch(s,"fetcher.",f);
            System.out.println("Done.");
        }
        catch (IOException ex) {
            ex.printStackTrace();
            ah.finished(false,0,0,0);
        }
    }

}
