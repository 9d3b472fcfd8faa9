// Stand-in for the in-app billing service's purchase record (part of the billing helper stand-in).
package app.common.billing;

/**
 * A bought product.
 */
public class Purchase {
	public final String productId;


	public Purchase(String productId) {
		this.productId = productId;
	}
}
