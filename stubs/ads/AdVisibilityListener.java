// Stand-in for the ad service's visibility listener (no ad service here).
package ads;

/**
 * Told when an ad is shown or hidden.
 */
public abstract class AdVisibilityListener {
	public abstract void onAdShown(int visibility);

	public abstract void onAdHidden();
}
