/*
 * Matches each article independently with probability percent/100, using SHA1PRNG or the default
 * SecureRandom when that algorithm is unavailable.
 */
package evrodor.filter;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

public class RandomRule implements FilterRule {
    private SecureRandom r;
    private int percent;

    public RandomRule(int percent) {
        try {
            r = SecureRandom.getInstance("SHA1PRNG");
        } catch (GeneralSecurityException ex) {
            ex.printStackTrace();
            r = new SecureRandom();
        }
        this.percent = percent;
    }

    /* (non-Javadoc)
     * @see evrodor.filter.FilterRule#matches(evrodor.filter.FilterItem)
     */
    public boolean matches(FilterItem fi) {
        // nextInt(100) gives 0 to 99, so 0 never matches and 100 always does.
        return (r.nextInt(100) < percent);
    }
}
