/*
 * Shows four donation buttons and runs an in-app billing exchange for them. onCreateView builds
 * the views with every button disabled, creates the billing helper and binds its service
 * connection, or shows an error when the device offers no billing service. A successful setup
 * leads to an inventory query whose result fills the shared inventory field and refreshes the
 * buttons. A click starts a purchase, and a successful purchase marks the app as donated and
 * refreshes the buttons again.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;

import support.util.ContextUtils;

import app.common.billing.BillingHelper;
import app.common.billing.BillingResult;
import app.common.billing.BillingServiceConnection;
import app.common.billing.Inventory;
import app.common.billing.Purchase;
import app.core.LocaleManager;

import com.evratix.notal.R;
import com.evratix.widget.ProgressView;

import java.util.Arrays;

/**
 * A fragment to support donate payment
 */
public class DonateFragment extends Fragment
	implements BillingHelper.SetupListener,
		BillingHelper.InventoryListener,
		View.OnClickListener,
		BillingHelper.PurchaseListener
{
	/**
	 * Created anew in each onCreateView, and every later billing call goes through it.
	 */
	public BillingHelper billingHelper = null;
	/**
	 * Null until the inventory query returns; updateButton treats null as no products, and
	 * onPurchaseFinished adds purchases to it.
	 */
	public Inventory inventory = null;

	public TextView errorText    = null;
	public Button   donate1Button = null;
	public Button   donate2Button = null;
	public Button   donate5Button = null;
	public Button   donate10Button = null;
	public ProgressView loadingView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.fusion__donate_fragment, container, false);
		this.errorText     = view.findViewById(R.id.fusion__error);
		this.donate1Button  = view.findViewById(R.id.fusion__donate_1);
		this.donate2Button  = view.findViewById(R.id.fusion__donate_2);
		this.donate5Button  = view.findViewById(R.id.fusion__donate_5);
		this.donate10Button = view.findViewById(R.id.fusion__donate_10);
		this.loadingView = view.findViewById(R.id.fusion__loading);

		// The buttons start disabled so no purchase can start before an inventory has priced them,
		// and all four share this fragment as their click listener.
		this.donate1Button.setEnabled(false);
		this.donate1Button.setOnClickListener(this);
		this.donate2Button.setEnabled(false);
		this.donate2Button.setOnClickListener(this);
		this.donate5Button.setEnabled(false);
		this.donate5Button.setOnClickListener(this);
		this.donate10Button.setEnabled(false);
		this.donate10Button.setOnClickListener(this);

		FragmentActivity activity = this.getActivity();

		// The helper gets the activity and the value ContextUtils.getMetaData returns for the
		// named key.
		this.billingHelper = new BillingHelper(activity, ContextUtils.getMetaData(activity, "com.evratix.app.billing.public_key"));

		// start the billing setup: bind to the billing service when the device offers it
		BillingHelper helper = this.billingHelper;
		// A helper may be set up only once; reaching here with setupDone already set throws.
		if (helper.setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		if (helper.debugLog) {
			Log.d(helper.debugTag, "Starting in-app billing setup.");
		}
		// The connection is given the helper and this fragment, which is a SetupListener.
		helper.serviceConnection = new BillingServiceConnection(helper, this);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Binding is tried only when some service answers the bind intent; the intent is then
		// pinned to the store package and bound with BIND_AUTO_CREATE.
		if (!helper.context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			intent.setPackage("com.android.vending");
			helper.context.bindService(intent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			// no billing service: handled as a failed setup with response code 3
			int response = 3;
			String message = "Billing service unavailable on device.".trim().length() == 0
				? BillingHelper.describeResponse(response)
				: "Billing service unavailable on device. (response: " + BillingHelper.describeResponse(response) + ")";
			if (response != 0) {
				// The views are touched only when getActivity() returns non-null.
				if (this.getActivity() != null) {
					// The message fills the placeholder of the no-billing-service string.
					this.errorText.setText(this.getString(R.string.fusion__no_billing_service, new Object[]{message}));
					this.errorText.setVisibility(View.VISIBLE);
					this.loadingView.hide();
				}
			}
			else {
				this.billingHelper.queryInventoryAsync(true, Arrays.asList("fusion__donate_1", "fusion__donate_2", "fusion__donate_5", "fusion__donate_10"), this);
			}
		}

		return view;
	}

	@Override
	public void onSetupFinished(BillingResult result)
	{
		// Response code 0 means success; any other code shows result.message in the error text
		// instead of querying.
		boolean success = result.response == 0;
		if (!success) {
			// A detached fragment has no activity, so the views are left alone.
			if (this.getActivity() != null) {
				this.errorText.setText(this.getString(R.string.fusion__no_billing_service, new Object[]{result.message}));
				this.errorText.setVisibility(View.VISIBLE);
				this.loadingView.hide();
			}
		}
		else {
			// Queries the four donation product IDs, with this fragment passed as the
			// InventoryListener.
			this.billingHelper.queryInventoryAsync(true, Arrays.asList("fusion__donate_1", "fusion__donate_2", "fusion__donate_5", "fusion__donate_10"), this);
		}
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
	{
		// The result is not read here; if inventory is null, updateButton hides every button.
		this.inventory = inventory;
		this.loadingView.hide();
		this.updateButtons();
	}

	/**
	 * Runs updateButton for the four products
	 */
	public final void updateButtons()
	{
		this.updateButton(this.donate1Button, "fusion__donate_1");
		this.updateButton(this.donate2Button, "fusion__donate_2");
		this.updateButton(this.donate5Button, "fusion__donate_5");
		this.updateButton(this.donate10Button, "fusion__donate_10");
	}

	/**
	 * Shows the button with the product's text when the inventory knows the product, else hides it
	 */
	public final void updateButton(Button button, String productId)
	{
		// Example: if details and purchases both hold fusion__donate_5, that button shows its
		// price but stays disabled; a product missing from details leaves its button disabled and
		// GONE.
		Inventory current = this.inventory;
		if (current != null && current.details.containsKey(productId)) {
			button.setText(this.inventory.details.get(productId).price);
			button.setEnabled(!this.inventory.purchases.containsKey(productId));
			button.setVisibility(View.VISIBLE);
		}
		else {
			button.setEnabled(false);
			button.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// Each button ID maps to its product ID, launched with request code 0 and this fragment as
		// PurchaseListener; any other ID does nothing.
		if (id == R.id.fusion__donate_1)  this.billingHelper.launchPurchaseFlow(this.getActivity(), "fusion__donate_1", 0, this);
		else if(id == R.id.fusion__donate_2)  this.billingHelper.launchPurchaseFlow(this.getActivity(), "fusion__donate_2", 0, this);
		else if(id == R.id.fusion__donate_5)  this.billingHelper.launchPurchaseFlow(this.getActivity(), "fusion__donate_5", 0, this);
		else if(id == R.id.fusion__donate_10) this.billingHelper.launchPurchaseFlow(this.getActivity(), "fusion__donate_10", 0, this);
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase)
	{
		// Only response code 0 records the donation; the bought product's button is then disabled.
		if (result.response == 0) {
			LocaleManager.instance.setDonated();
			// The inventory is non-null here only if purchases start from buttons that
			// updateButton enabled, and it enables them only with a loaded inventory.
			this.inventory.purchases.put(purchase.productId, purchase);
			this.updateButtons();
		}
	}
}
