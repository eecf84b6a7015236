package evrodor.filter;

/**
 * Array order is priority, and an empty chain always returns null.
 */
public class ChainFilter implements Filter {
	private Filter[] chain;
	public ChainFilter(Filter[] chain) {
		this.chain = chain;
	}
	
	public String getBucket(FilterItem fi) {
		// Run through the filter chain until one matches
		String result = null;
		for (int i=0;i<chain.length; i++) {
			result = chain[i].getBucket(fi);
			if (result != null) break;
		}
		return result;
	}

}
