/*
 * Callbacks a Fetcher makes while it works: progress and counts for each phase, each article to
 * store with its bucket, and a closing finished or stopped; setFetcher hands over the reporting
 * fetcher.
 */
package evrodor;

import java.io.IOException;

public interface ArticleHandler {
    public void handleArticle(String art,String targetBucket) throws IOException;
    public void postingsLost(int count);
    public void finished(boolean haveHeaders,int articlesStored, int bytesLoaded, int bytesSaved);
    public void stopped();
    public void startHeaders(int from,int to);
    public void doneHeaders(int headerCount, int bodyCount, int byteCount);
    public void articleFetched();
    public void headerFetched();
    public void setFetcher(Fetcher fetcher);
}
