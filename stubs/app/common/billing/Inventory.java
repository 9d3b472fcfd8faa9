// Stand-in for the in-app billing service's inventory (part of the billing helper stand-in).
package app.common.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products on sale (by product id) and the ones already bought.
 */
public class Inventory {
	public final Map<String, SkuDetails> details = new HashMap<>();
	public final Map<String, Purchase> purchases = new HashMap<>();
}
