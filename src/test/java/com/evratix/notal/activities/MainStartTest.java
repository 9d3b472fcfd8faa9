/*
 * Starts Main under Robolectric with a last_version already stored in the shared preferences, and
 * checks what the first screen shows. An older stored version brings a changelog dialog covering
 * the versions since it. A current one brings a donation snackbar that opens Donate and is gone
 * once a donation is recorded.
 */
package com.evratix.notal.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import app.core.LocaleManager;
import com.common.app.dialog.ChangelogDialog;
import com.evratix.notal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
	SharedPreferences prefs = LocaleManager.instance.getPreferences();

	/**
	 * Runs the full activity setup, then drains the main looper so that fragments and snackbars
	 * posted during start exist before the test looks them up.
	 */
	Main start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void upgradeShowsTheChangelogFromTheStoredVersionOnce() {
		// Stored version, sections shown from ## 30 down: below 24 the current version is stored first.
		int[][] upgrades = {{20, 1}, {29, 2}};
		for (int[] upgrade : upgrades) {
			prefs.edit().putInt("last_version", upgrade[0]).commit();
			ChangelogDialog dialog = (ChangelogDialog) start().getSupportFragmentManager().findFragmentByTag("changelog");
			String text = dialog.message.getText().toString();
			assertTrue(text, text.startsWith("## 30"));
			// Counts the section headers. A text starting with "## 30" splits into a leading empty
			// part plus one part per header, so "## 30 … ## 29 …" gives length 3 and a count of 2.
			assertEquals(text, upgrade[1], text.split("## ").length - 1);
		}
		// There is no edit this time, because the starts in the loop leave the current version
		// stored, so a third start shows no changelog.
		assertNull(start().getSupportFragmentManager().findFragmentByTag("changelog"));
	}

	@Test
	public void laterStartOffersADonation() {
		prefs.edit().putInt("last_version", 30).commit();
		Main main = start();
		TextView legend = main.findViewById(R.id.snackbar_text);
		assertEquals(main.getString(R.string.fusion__donate_legend), legend.getText().toString());
		main.findViewById(R.id.snackbar_action).performClick();
		assertEquals(Donate.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		LocaleManager.instance.setDonated();
		assertNull(start().findViewById(R.id.snackbar_text));
	}
}
