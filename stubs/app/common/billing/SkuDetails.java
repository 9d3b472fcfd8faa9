// Stand-in for the in-app billing service's product details (part of the billing helper stand-in).
package app.common.billing;

/**
 * A product on sale, with its price as shown to the user.
 */
public class SkuDetails {
	public final String price;


	public SkuDetails(String price) {
		this.price = price;
	}
}
