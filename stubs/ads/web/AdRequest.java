// Stand-in for the ad service's ad request (no ad service here): it carries nothing.
package ads.web;

/**
 * A request for one ad.
 */
public class AdRequest {
}
