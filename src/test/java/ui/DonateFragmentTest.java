/*
 * Opens Donate from Main's menu and checks its fragment in two cases. Without a billing service,
 * an error line shows the reason. With a faked service, the test fills the inventory before the
 * screen starts. Only a purchase that the billing helper reports records a donation, which
 * disables that button and stops Main from showing the donation snackbar.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.View;

import app.common.billing.Purchase;
import app.common.billing.SkuDetails;
import app.core.LocaleManager;

import com.evratix.notal.R;
import com.evratix.notal.activities.Donate;
import com.evratix.notal.activities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DonateFragmentTest {
	/**
	 * Returns the controller without running any lifecycle step, so a test can register services
	 * with the package manager before create.
	 */
	private ActivityController<Donate> donate() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_donate));
		return Robolectric.buildActivity(Donate.class, shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Starts a fresh Main and returns its snackbar text view, or null when no snackbar is shown.
	 */
	private static Object snackbar() {
		return Robolectric.buildActivity(Main.class).setup().get().findViewById(com.google.android.material.R.id.snackbar_text);
	}

	private static DonateFragment fragment(Donate d) {
		return (DonateFragment) d.getSupportFragmentManager().findFragmentById(R.id.donate_fragment);
	}

	@Test
	public void withoutBillingServiceTheReasonShows() {
		DonateFragment f = fragment(donate().setup().get());
		assertEquals(f.getString(R.string.fusion__no_billing_service,
				"Billing service unavailable on device. (response: 3:Billing Unavailable)"), f.errorText.getText().toString());
		assertEquals(View.VISIBLE, f.errorText.getVisibility());
		assertEquals(View.GONE, f.loadingView.getVisibility());
	}

	@Test
	public void inventoryShowsPricesAndOnlyAPaidPurchaseIsRecorded() {
		ResolveInfo billing = new ResolveInfo();
		billing.serviceInfo = new ServiceInfo();
		billing.serviceInfo.packageName = "com.android.vending";
		billing.serviceInfo.name = "Billing";
		ActivityController<Donate> c = donate();
		// Resolving the billing bind intent to a service is what lets the fragment get past the
		// unavailable-service error.
		shadowOf(c.get().getPackageManager()).addResolveInfoForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND"), billing);
		c.create();
		DonateFragment f = fragment(c.get());
		// The inventory is filled after create but before start, so the prices and owned items are
		// in place when the screen shows.
		f.billingHelper.inventory.details.put("fusion__donate_1", new SkuDetails("1,00 €"));
		f.billingHelper.inventory.details.put("fusion__donate_5", new SkuDetails("5,00 €"));
		f.billingHelper.inventory.purchases.put("fusion__donate_1", new Purchase("fusion__donate_1"));
		c.start().resume().visible();
		assertEquals(View.GONE, f.loadingView.getVisibility());
		assertEquals(View.GONE, f.errorText.getVisibility());
		assertEquals("1,00 €", f.donate1Button.getText().toString());
		assertFalse(f.donate1Button.isEnabled());
		assertEquals("5,00 €", f.donate5Button.getText().toString());
		assertTrue(f.donate5Button.isEnabled());
		// No price was put in for fusion__donate_2, so its button is hidden.
		assertEquals(View.GONE, f.donate2Button.getVisibility());

		assertNotNull(snackbar());
		f.donate5Button.performClick();
		// With no purchase returned by the helper, the click records nothing and the button stays
		// enabled.
		assertFalse(LocaleManager.instance.hasDonated());
		assertTrue(f.donate5Button.isEnabled());
		f.billingHelper.purchase = new Purchase("fusion__donate_5");
		f.donate5Button.performClick();
		assertTrue(LocaleManager.instance.hasDonated());
		assertFalse(f.donate5Button.isEnabled());
		assertNull(snackbar());
	}
}
