package evrodor.filter;

/**
 * Implementations return a bucket name, or null to pass the article on to the next filter.
 */
public interface Filter {
    /**
     * Get the download bucket to which the current article has to be 
     * downloaded. If <code>null</code> the article is disregarded 
     * @param fi A <code>FilterItem</code> containing all relevant info about an article
     * @return The name of the bucket to download the article to, or <code>null</code>
     */
    public String getBucket(FilterItem fi);
}
