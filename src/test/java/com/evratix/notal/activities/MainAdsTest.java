/*
 * Checks when Main shows its banner by moving the app's first install time some days into the
 * past. At eight days the banner loads and stays visible until the show_ads preference is turned
 * off; at seven days it stays hidden.
 */
package com.evratix.notal.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import app.core.LocaleManager;

import com.evratix.notal.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainAdsTest {
	/**
	 * The install time is moved back days × 86400000 ms, e.g. 8 days is 691200000 ms, before Main
	 * is built and reads it.
	 */
	private static WebView bannerAfterDays(long days) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
				System.currentTimeMillis() - days * 86400000L;
		return Robolectric.buildActivity(Main.class).setup().get().adView.banner;
	}

	@Test
	public void bannerShowsOnDayEightUntilTurnedOff() {
		WebView banner = bannerAfterDays(8);
		// Waits for the banner to load about:blank before its visibility is checked.
		Wait.until(() -> "about:blank".equals(shadowOf(banner).getLastLoadedUrl()));
		assertEquals(View.VISIBLE, banner.getVisibility());
		LocaleManager.instance.getPreferences().edit().putBoolean("show_ads", false).commit();
		// Checked right after the commit, with no waiting, so the change must take effect at once.
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void noBannerOnDaySeven() {
		assertEquals(View.GONE, bannerAfterDays(7).getVisibility());
	}
}
