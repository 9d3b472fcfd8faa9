/*
 * On first launch Main lists three welcome notes. The test waits for the adapter to load them and
 * checks each row's name and that its creation time reads as only moments ago. It then loads the
 * first note through the notes provider and compares its content with the raw welcome resource.
 */
package com.evratix.notal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.widget.ListView;
import android.widget.TextView;

import app.notes.db.Note;
import app.notes.db.NotesDbHelper;

import com.evratix.notal.activities.Main;
import com.evratix.notal.providers.NotesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void firstLaunchListsTheWelcomeNotesByName() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = main.notesFragment.listView;
		// The notes load off the main thread, so the looper is run until the count reaches 3.
		Wait.until(() -> list.getAdapter().getCount() == 3);

		String[] names = {"~1. Welcome", "~2. Markdown Syntax", "~3. Syntax Cheatsheet"};
		for (int i = 0; i < names.length; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
			String created = ((TextView) row.findViewById(R.id.creationTimeTextView)).getText().toString();
			// The creation time depends on how fast the run is, so any wording from the first
			// minute is accepted.
			assertTrue(created, created.matches("Created (just now|one second ago|\\d+ seconds ago)"));
		}
		// The note's URI is the content URI with the first row's id appended.
		long firstId = list.getAdapter().getItemId(0);
		Note welcome = NotesDbHelper.queryNote(main, ContentUris.withAppendedId(NotesProvider.NotesContract.CONTENT_URI, firstId));
		assertEquals(NotesDbHelper.readRawResource(main, R.raw.welcome), welcome.content);
	}
}
