package evrodor.filter;

/**
 * Inside a RuleFilter, every rule must match, checked in array order.
 */
public interface FilterRule {
    /**
     * This function should determine whether the article matches
     * @param fi A <code>FilterItem</code> containing all relevant info about an article
     * @return   <code>true</code> if the article matches, false otherwise
     */
    public boolean matches(FilterItem fi);
}
