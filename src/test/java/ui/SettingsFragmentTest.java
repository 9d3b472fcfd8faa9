/*
 * Checks the summaries that SettingsFragment sets in onPreferenceChange for list, ads, check box
 * and switch preferences, including unknown and null values.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.core.LocaleManager;

import com.evratix.notal.activities.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	@Test
	public void summaryRules() {
		// The value is stored before the screen opens, so the locale summary is set from a value
		// that matches no entry.
		LocaleManager.instance.getPreferences().edit().putString("locale", "xx").commit();
		SettingsFragment fragment = Robolectric.buildActivity(Preferences.class).setup().get().settingsFragment;
		// A locale not in the list shows the default label; another list's unknown value shows nothing.
		assertEquals("System language", fragment.findPreference("locale").getSummary());
		Preference storage = fragment.findPreference("default_storage");
		fragment.onPreferenceChange(storage, "NOWHERE");
		assertNull(storage.getSummary());
		// A null value clears the summary.
		fragment.onPreferenceChange(storage, "EXTERNAL");
		fragment.onPreferenceChange(storage, null);
		assertNull(storage.getSummary());
		// The ads switch counts a value not yet stored as on.
		Preference ads = fragment.findPreference("show_ads");
		fragment.onPreferenceChange(ads, null);
		assertEquals("Ads are shown", ads.getSummary());

		// New check box and switch preferences, not on the screen, show the generic summaries: Yes
		// or No for a check box and On or Off for a switch.
		CheckBoxPreference checkBox = new CheckBoxPreference(fragment.requireContext());
		SwitchPreferenceCompat toggle = new SwitchPreferenceCompat(fragment.requireContext());
		checkBox.setKey("c");
		toggle.setKey("s");
		// Each summary is joined with a trailing space, in the order true then false for each
		// preference.
		String summaries = "";
		for (Preference preference : new Preference[] {checkBox, toggle}) {
			for (boolean value : new boolean[] {true, false}) {
				fragment.onPreferenceChange(preference, value);
				summaries += preference.getSummary() + " ";
			}
		}
		assertEquals("Yes No On Off ", summaries);
	}
}
