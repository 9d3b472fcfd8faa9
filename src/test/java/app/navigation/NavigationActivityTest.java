/*
 * For each of the four navigation screens, builds the activity, fills a menu the way the options
 * panel does, and checks three things: only the current screen's item is checked, only Main offers
 * the add item, and choosing an item starts that screen's activity unless it is the current one. A
 * second test checks the Changelog page's HTML, the view intents of the link items and the version
 * shown in the about dialog.
 */
package app.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;

import app.core.LocaleManager;
import app.dialog.AboutDialogFragment;

import com.evratix.notal.R;
import com.evratix.notal.activities.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
	/**
	 * SCREENS and CLASSES run in parallel: menu id SCREENS[i] leads to CLASSES.get(i), so both
	 * must keep the same order and length.
	 */
	static final int[] SCREENS = {R.id.menu_main, R.id.menu_changelog, R.id.menu_donate, R.id.menu_preferences};
	static final List<Class<? extends NavigationActivity>> CLASSES = List.of(Main.class, Changelog.class, Donate.class, Preferences.class);

	@Test
	public void eachScreenNavigatesToTheOthers() {
		for (int s = 0; s < CLASSES.size(); s++) {
			NavigationActivity screen = Robolectric.buildActivity(CLASSES.get(s)).setup().get();
			Menu menu = new MenuBuilder(screen);
			// Creates and then prepares the panel, in the order the framework calls them, before
			// any item state is read.
			screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			assertEquals(s == 0, menu.findItem(R.id.menu_add) != null);
			for (int i = 0; i < SCREENS.length; i++) {
				assertEquals(i == s, menu.findItem(SCREENS[i]).isChecked());
				// Clears earlier started intents so the read below sees only the one from this
				// selection.
				shadowOf(screen).clearNextStartedActivities();
				assertTrue(screen.onOptionsItemSelected(menu.findItem(SCREENS[i])));
				Intent started = shadowOf(screen).getNextStartedActivity();
				// Selecting the current screen starts nothing; any other starts exactly its class.
				// For example, with s = 1 (Changelog) and i = 0, Main is expected.
				assertEquals(i == s ? null : CLASSES.get(i).getName(), started == null ? null : started.getComponent().getClassName());
			}
		}
	}

	@Test
	public void linksAndVersion() {
		// The text size is stored before the activity is built, so the rendered page carries
		// "font-size: 20px".
		LocaleManager.instance.getPreferences().edit().putInt("text_size", 20).commit();
		Changelog screen = Robolectric.buildActivity(Changelog.class).setup().get();
		String page = shadowOf(screen.markdownView).getLastLoadDataWithBaseURL().data;
		// The page is passed as the failure message so a failing run prints it.
		assertTrue(page, page.contains("font-size: 20px") && page.contains("<h2>30</h2>"));
		String[] urls = {"http://developer.example/privacy/notal", "http://developer.example"};
		int[] items = {R.id.menu_privacy_policy, R.id.menu_website};
		for (int i = 0; i < items.length; i++) {
			screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(items[i]));
			Intent view = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
		screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_version));
		// Idles the main looper so the dialog's fragment transaction is committed before the
		// lookup by tag "about".
		shadowOf(Looper.getMainLooper()).idle();
		AboutDialogFragment about = (AboutDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("about");
		assertEquals("Notal version 3.0", about.message.getText().toString());
	}
}
