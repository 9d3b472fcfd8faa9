/*
 * Checks the settings screen. Each test builds Preferences through one controller, changes a
 * preference through its dialog or a click, and reads back the stored value, the summary, the
 * component state, or the resulting locale and theme. The opened field keeps the first activity
 * instance, so a test can tell whether a change recreated the screen. The pref helper reads
 * through the controller, so it always reaches the current instance.
 */
package com.evratix.notal.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.core.LocaleManager;
import app.notes.db.Note;
import app.notes.db.NotesDbHelper;

import com.evratix.notal.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * JUnit makes a new test object per test, so every test starts with a fresh controller that
	 * has not yet created its activity.
	 */
	ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class);
	/**
	 * Calling get before setup already returns the instance that setup will use, so later
	 * comparisons can detect a recreation.
	 */
	Preferences opened = controller.get();
	SharedPreferences prefs = LocaleManager.instance.getPreferences();

	Preference pref(String key) {
		return controller.get().settingsFragment.findPreference(key);
	}

	/** Clicks the preference and returns the dialog it opens. */
	AlertDialog open(String key, String tag) {
		pref(key).performClick();
		shadowOf(getMainLooper()).idle();
		// The tag names the fragment the preference shows its dialog in; the AlertDialog is taken
		// from that fragment.
		return (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	void choose(String key, int index) {
		// List preferences show their choices in a dialog fragment under androidx's own tag.
		// Clicking an item picks that entry, and draining the looper lets any recreation run.
		AlertDialog dialog = open(key, "androidx.preference.PreferenceFragment.DIALOG");
		dialog.getListView().performItemClick(null, index, index);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void openingDoesNotRestart() {
		controller.setup();
		assertSame(opened, controller.get());
	}

	@Test
	public void textSizeIsStoredAndNotesRenderAtIt() {
		controller.setup();
		// The seek bar's progress is offset by 8: setting 18 - 8 = 10 stores 18, and the summary
		// then shows "18".
		AlertDialog dialog = open("text_size", "prefereceDialogFragment");
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(18 - 8);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(18, prefs.getInt("text_size", 0));
		assertEquals("18", pref("text_size").getSummary());

		// A note inserted from the welcome resource and opened full screen must render at the
		// stored 18px.
		Intent view = new Intent(Intent.ACTION_VIEW, NotesDbHelper.insertNote(opened, "n", R.raw.welcome));
		FullscreenNote note = Robolectric.buildActivity(FullscreenNote.class, view).setup().get();
		String html = shadowOf(note.noteFragment.markdownView).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("font-size: 18px"));
	}

	@Test
	public void defaultStorageChoosesExternal() {
		controller.setup();
		// Entry 1 of the storage list is External.
		choose("default_storage", 1);
		assertEquals(Note.StorageType.EXTERNAL, Preferences.getDefaultStorage(prefs));
		assertEquals("External", pref("default_storage").getSummary());
	}

	@Test
	public void externalViewerTogglesTheComponent() {
		controller.setup();
		PackageManager pm = opened.getPackageManager();
		ComponentName viewer = new ComponentName(opened, ExternalViewer.class);
		pref("external_files_viewer").performClick();
		// Each click toggles the enabled state of the ExternalViewer component; enabling it also
		// shows a toast.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(viewer));
		assertEquals(opened.getString(R.string.external_file_viewer_registered_message), ShadowToast.getTextOfLatestToast());
		assertEquals("Enabled", pref("external_files_viewer").getSummary());
		pref("external_files_viewer").performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(viewer));
		assertEquals("Disabled", pref("external_files_viewer").getSummary());
	}

	@Test
	public void languageListsTheAppsLanguagesAndRestartsOnce() {
		controller.setup();
		assertArrayEquals(new CharSequence[] {"System language", "English"}, ((ListPreference) pref("locale")).getEntries());
		choose("locale", 1);
		Preferences restarted = controller.get();
		// Picking English recreates the screen, which now has an English configuration.
		assertNotSame(opened, restarted);
		assertEquals(Locale.ENGLISH, restarted.getResources().getConfiguration().getLocales().get(0));
		assertEquals("English", pref("locale").getSummary());
	}

	@Test
	public void darkThemeRestartsOnceAndDialogsAndTheScreenBelowFollow() {
		// Main is left stopped underneath, so the test can check that the theme change reaches a
		// screen already in the back stack.
		ActivityController<Main> below = Robolectric.buildActivity(Main.class).setup().pause().stop();
		controller.setup();
		choose("theme", 1);
		assertNotSame(opened, controller.get());
		assertEquals(R.style.Theme_Notal_Dark, controller.get().createdTheme);
		assertEquals(R.style.Theme_Notal_Dialog_Dark, LocaleManager.instance.getDialogTheme());

		controller.pause().stop().destroy();
		Main main = below.get();
		// Restarting the stopped Main makes it recreate itself in the dark theme.
		below.restart().resume();
		shadowOf(getMainLooper()).idle();
		assertNotSame(main, below.get());
		assertEquals(R.style.Theme_Notal_Dark, below.get().createdTheme);
	}

	@Test
	public void showAdsSummaryFollowsTheSwitch() {
		controller.setup();
		assertEquals(opened.getString(R.string.fusion__show_ads_on), pref("show_ads").getSummary());
		pref("show_ads").performClick();
		// The show ads setting starts on, and one click turns it off.
		assertFalse(LocaleManager.instance.canShowAds());
		assertEquals(opened.getString(R.string.fusion__show_ads_off), pref("show_ads").getSummary());
	}
}
