// Stand-in for the in-app billing service helper (Google Play billing): there is no billing
// service here. It answers unpaid; only a test's own call (setting `purchase`) makes a purchase
// succeed. No key is made and no licence check is done.
package app.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;

import java.util.List;

/**
 * Billing helper stand-in: sets up through a {@link BillingServiceConnection}, queries the
 * inventory and launches purchases, reporting each to its listener.
 */
public class BillingHelper {
	public boolean setupDone = false;
	public boolean debugLog = false;
	public String debugTag = "BillingHelper";
	public ServiceConnection serviceConnection = null;
	public Context context;

	/**
	 * The inventory queryInventoryAsync reports: no products unless a test adds them.
	 */
	public Inventory inventory = new Inventory();

	/**
	 * When a test sets it, launchPurchaseFlow succeeds with this purchase; otherwise it fails.
	 */
	public Purchase purchase = null;


	public BillingHelper(Context context, String publicKey) {
		this.context = context;
	}


	/**
	 * The code and name of a billing response code, e.g. "3:Billing Unavailable".
	 */
	public static String describeResponse(int response) {
		String[] names = {"OK", "User Canceled", "Service Unavailable", "Billing Unavailable", "Item unavailable",
				"Developer Error", "Error", "Item Already Owned", "Item not owned"};
		return response + ":" + ((response >= 0 && response < names.length) ? names[response] : "Unknown");
	}


	/**
	 * Reports {@link #inventory} to the listener.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> productIds, InventoryListener listener) {
		listener.onQueryInventoryFinished(new BillingResult(0, describeResponse(0)), inventory);
	}


	/**
	 * Reports {@link #purchase} as a successful purchase when a test has set it; otherwise reports
	 * the purchase as failed (billing unavailable) and records nothing.
	 */
	public void launchPurchaseFlow(Activity activity, String productId, int requestCode, PurchaseListener listener) {
		if (purchase != null) {
			listener.onPurchaseFinished(new BillingResult(0, describeResponse(0)), purchase);
		}
		else {
			listener.onPurchaseFinished(new BillingResult(3, describeResponse(3)), null);
		}
	}


	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}


	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}


	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}
}
