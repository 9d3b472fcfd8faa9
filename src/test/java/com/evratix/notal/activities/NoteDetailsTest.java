/*
 * Adds notes through NotesProvider and opens NoteDetails, either from the intent Main starts for
 * its details menu item or from a view intent on the note's URI. It then reads the id, name, size
 * and location rows and the storage radio buttons. A note with no Storage path counts as held in
 * the database, and one with a path as an external file.
 */
package com.evratix.notal.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.*;

import app.notes.db.NotesDbHelper;
import com.evratix.notal.R;
import com.evratix.notal.fragments.NoteDetailsFragment;
import com.evratix.notal.providers.NotesProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailsTest {
	final Context app = RuntimeEnvironment.getApplication();

	public static Uri insert(String name, String storage, String content) {
		ContentValues v = new ContentValues();
		v.put("Name", name);
		v.put("Storage", storage);
		v.put("Content", content);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(NotesProvider.NotesContract.CONTENT_URI, v);
	}

	/**
	 * Given a URI, builds a view intent for it; otherwise it uses the intent as passed, such as
	 * one captured from Main.
	 */
	public static NoteDetails details(Uri uri, Intent intent) {
		return Robolectric.buildActivity(NoteDetails.class, (uri != null) ? new Intent(Intent.ACTION_VIEW, uri) : intent).setup().get();
	}

	/**
	 * Reads child i of an entry row as text; the tests read index 1 for the value and index 2 for
	 * an error message.
	 */
	static String text(ViewGroup e, int i) {
		return ((TextView) e.getChildAt(i)).getText().toString();
	}

	/**
	 * The storage row's second child holds the radio buttons: 0 is checked for a database note and
	 * 1 for a file note.
	 */
	static RadioButton radio(NoteDetails d, int i) {
		return (RadioButton) ((ViewGroup) d.detailsFragment.storageEntry.getChildAt(1)).getChildAt(i);
	}

	@Test
	public void detailsShowTheNote() {
		Uri big = insert("Big", null, "x".repeat(2048));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.onNoteContextItemSelected(main.notesFragment, ContentUris.parseId(big), new RoboMenuItem(R.id.menu_note_details));
		NoteDetails d = details(null, shadowOf(main).getNextStartedActivity());
		NoteDetailsFragment f = d.detailsFragment;
		assertEquals("Details of Big", d.getSupportActionBar().getSubtitle());
		String id = "#" + ContentUris.parseId(big);
		// 2048 characters show as 2.00kb, and a database note's location is its id, the same "#id"
		// as in the id row.
		assertEquals(id + " Big 2.00kb " + id, text(f.idEntry, 1) + " " + text(f.nameEntry, 1) + " " + text(f.sizeEntry, 1) + " " + text(f.locationEntry, 1));
		assertTrue(radio(d, 0).isChecked());

		File file = new File(app.getExternalFilesDir(null), "small.md");
		Uri small = insert("Small", file.getPath(), "y".repeat(500));
		d = details(small, null);
		assertEquals("500b " + file, text(d.detailsFragment.sizeEntry, 1) + " " + text(d.detailsFragment.locationEntry, 1));
		assertTrue(radio(d, 1).isChecked());

		file.delete();
		f = details(small, null).detailsFragment;
		assertEquals(app.getString(R.string.error_reading_external_note), text(f.locationEntry, 2));
		// Renaming it leaves the missing file missing.
		ContentValues name = new ContentValues();
		name.put("Name", "Smaller");
		app.getContentResolver().update(small, name, null, null);
		assertFalse(file.exists());
	}

	@Test
	public void storageMovesToTheFileAndBack() throws Exception {
		Uri uri = insert("Trip", null, "# Trip");
		long id = ContentUris.parseId(uri);
		File file = new File(app.getExternalFilesDir(null), id + ".md");
		// Reads the Content column straight from the table, past the provider, to tell whether the
		// text is kept in the database.
		String content = "SELECT Content FROM Notes WHERE _id=" + id;
		NoteDetails d = details(uri, null);
		radio(d, 1).performClick();
		assertEquals(file.getAbsolutePath(), text(d.detailsFragment.locationEntry, 1));

		// A directory at the file's path makes the write on leaving fail, so the toast appears and
		// the screen stays open.
		file.mkdirs();
		d.onBackPressed();
		assertEquals(app.getString(R.string.error_writing_external_note), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());

		file.delete();
		d.onBackPressed();
		assertTrue(d.isFinishing());
		assertEquals("# Trip", Files.readString(file.toPath()));
		NotesDbHelper db = new NotesDbHelper(app);
		// Once the note is moved out, the table's Content is null and the note's content is read
		// back from the file.
		assertNull(DatabaseUtils.stringForQuery(db.getReadableDatabase(), content, null));
		assertEquals("# Trip", NotesDbHelper.queryNote(app, uri).content);

		d = details(uri, null);
		radio(d, 0).performClick();
		assertEquals("#" + id, text(d.detailsFragment.locationEntry, 1));
		d.onBackPressed();
		assertTrue(d.isFinishing());
		assertEquals("# Trip", DatabaseUtils.stringForQuery(db.getReadableDatabase(), content, null));
		assertNull(NotesDbHelper.queryNote(app, uri).storage);
	}
}
