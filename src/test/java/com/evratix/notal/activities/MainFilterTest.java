/*
 * Drives Main's filter mode. The filter item opens an action mode with a search view, typed
 * queries narrow the notes list, and finishing the mode brings back all three welcome notes. A
 * second test checks that the query and the mode survive a stop and restart and a recreation, and
 * that the list is queried again afterwards. Each test instance builds its own Main in the field
 * initializers.
 */
package com.evratix.notal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.evratix.notal.R;
import com.evratix.notal.Wait;
import com.evratix.notal.providers.NotesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainFilterTest {
	private final ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
	private final Main main = controller.get();

	/**
	 * Waits rather than asserting, since the list reloads in the background after every change.
	 */
	private void shows(int count) {
		Wait.until(() -> main.notesFragment.adapter.getCount() == count);
	}

	private void type(String query, int count) {
		// False sets the text without submitting it; typing alone has to filter.
		main.searchView.setQuery(query, false);
		shows(count);
	}

	@Test
	public void typingNarrowsTheList() {
		shows(3);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
		assertNotNull(main.actionMode);
		// "syntax" is expected to match two of the three welcome notes.
		type("syntax", 2);
		assertEquals(View.VISIBLE, main.filterQueryView.getVisibility());
		assertEquals("Notes matching \"syntax\"", main.filterQueryView.getText().toString());
		type("zzz", 0);
		// An empty query shows all notes again.
		type("", 3);
		type("welc", 1);
		// A caller's selection narrows the filtered rows further.
		Uri filtered = NotesProvider.NotesContract.CONTENT_URI.buildUpon().appendQueryParameter("filter", "syntax").build();
		// Of the two filter matches, only the one whose name starts with "~2" remains.
		assertEquals(1, main.getContentResolver().query(filtered, null, "Notes.Name LIKE ?", new String[] {"~2%"}, null).getCount());
		main.actionMode.finish();
		shows(3);
	}

	@Test
	public void filterSurvivesAPause() {
		shows(3);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
		type("syntax", 2);
		long id = main.notesFragment.adapter.getItemId(0);
		// The rename happens while Main is stopped, before it is restarted.
		controller.pause().stop();
		// Renamed meanwhile, e.g. in the editor: it no longer matches.
		ContentValues name = new ContentValues();
		name.put("Name", "Plain");
		main.getContentResolver().update(ContentUris.withAppendedId(NotesProvider.NotesContract.CONTENT_URI, id), name, null, null);
		// After the restart the list must be queried again: the renamed note no longer matches,
		// which leaves one row.
		controller.restart().start().resume();
		assertNotNull(main.actionMode);
		assertEquals("syntax", main.searchView.getQuery().toString());
		shows(1);
		// Recreation rebuilds the activity, and the query and its filtered count of 1 must come
		// back.
		Main recreated = controller.recreate().get();
		Wait.until(() -> recreated.notesFragment.adapter.getCount() == 1);
		assertEquals("syntax", recreated.searchView.getQuery().toString());
	}
}
