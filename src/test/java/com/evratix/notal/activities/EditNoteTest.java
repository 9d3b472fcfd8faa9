/*
 * Exercises the note editor: adding a note from Main by way of Notes, editing an existing note
 * from its page, the rules for names, and saving into external storage. The save helper fills in
 * the fields and picks the save item. It returns the result URI only when the editor finished, so
 * a refused save reads as null. Stored notes are read back with NotesDbHelper.queryNote.
 */
package com.evratix.notal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import app.notes.db.Note;
import app.notes.db.NotesDbHelper;

import com.evratix.notal.R;
import com.evratix.notal.Wait;
import com.evratix.notal.fragments.NoteFragment;
import com.evratix.notal.providers.NotesProvider.NotesContract;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {
	private static EditNote open(Intent intent) {
		return Robolectric.buildActivity(EditNote.class, intent).setup().get();
	}

	/**
	 * A null name leaves the name field as it is, for a name that was typed earlier.
	 */
	private static Uri save(EditNote editor, String name, String content) {
		if (name != null)
			editor.editNoteFragment.nameEntry.setStringValue(name);
		editor.editNoteFragment.contentEditText.setText(content);
		editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
		// A finishing editor has set its result to the saved note's URI; one still open means the
		// save was refused.
		return editor.isFinishing() ? shadowOf(editor).getResultIntent().getData() : null;
	}

	@Test
	public void addFromMainInsertsAndListsTheNote() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Waits for the three welcome notes, so the later count of 4 shows only the added note.
		Wait.until(() -> main.notesFragment.adapter.getCount() == 3);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		// Main's add item starts Notes, which forwards to the editor with an insert action.
		Notes notes = Robolectric.buildActivity(Notes.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Intent toEditor = shadowOf(notes).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, toEditor.getAction());

		ActivityController<EditNote> controller = Robolectric.buildActivity(EditNote.class, toEditor).setup();
		controller.get().editNoteFragment.nameEntry.setStringValue("Shopping");
		// The name is typed before recreation and save passes null, so the stored "Shopping" shows
		// that the name survived recreation.
		EditNote editor = controller.recreate().get();
		Note note = NotesDbHelper.queryNote(editor, save(editor, null, "# Milk"));
		assertEquals("Shopping", note.name);
		assertEquals("# Milk", note.content);
		// Main is still alive and its list picks up the insert.
		Wait.until(() -> main.notesFragment.adapter.getCount() == 4);
		// A note dated before the others is still the one that its uri names.
		ContentValues dated = new ContentValues();
		dated.put("Name", "Old");
		dated.put("CreationTime", 1L);
		// Inserts straight through the content resolver with only a name and a creation time,
		// without using the editor.
		assertEquals("Old", NotesDbHelper.queryNote(editor, editor.getContentResolver().insert(NotesContract.CONTENT_URI, dated)).name);
	}

	@Test
	public void editFromNotesUpdatesTheOpenPage() {
		// The new note's content is the raw welcome resource, compared below with what the editor
		// shows.
		Uri uri = NotesDbHelper.insertNote(RuntimeEnvironment.getApplication(), "Todo", R.raw.welcome);
		Notes notes = Robolectric.buildActivity(Notes.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		// Waits for Notes to load the single note before its edit item is used.
		Wait.until(() -> notes.adapter.getCount() == 1);
		notes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_note_edit));

		EditNote editor = open(shadowOf(notes).getNextStartedActivity());
		assertEquals("Todo", editor.editNoteFragment.nameEntry.getStringValue());
		assertEquals(NotesDbHelper.readRawResource(editor, R.raw.welcome), editor.editNoteFragment.contentEditText.getText().toString());
		// Saving an existing note returns that same URI, not a new one.
		assertEquals(uri, save(editor, "Todo", "done"));
		NoteFragment page = (NoteFragment) notes.getSupportFragmentManager().getFragments().get(0);
		// The open page updates its note after the save, so the test waits for it.
		Wait.until(() -> "done".equals(page.note.content));
	}

	@Test
	public void nameRules() {
		EditNote editor = open(new Intent(Intent.ACTION_INSERT));
		EditText field = (EditText) editor.editNoteFragment.nameEntry.getChildAt(1);
		String empty = editor.getString(R.string.error_empty_name), invalid = editor.getString(R.string.error_invalid_name);
		// Saved while the name field has the focus, so only the save trims the name.
		field.requestFocus();
		// Each pair is an input name and its expected error. Null on the fresh editor means
		// nothing was typed. Blanks count as empty, while a slash or a trailing dot is invalid.
		String[][] bad = {{null, empty}, {"a/b", invalid}, {"", empty}, {"draft.", invalid}, {"   ", empty}};
		for (String[] c : bad) {
			assertNull(save(editor, c[0], "text"));
			// Every refused save shows the error both on the field and as a toast.
			assertEquals(c[1], field.getError().toString());
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		field.requestFocus();
		editor.editNoteFragment.nameEntry.setStringValue("  Notes ");
		// A valid value clears the error left by the last refused save.
		assertNull(field.getError());
		editor.editNoteFragment.contentEditText.requestFocus();
		// Moving focus away trims the field's value.
		assertEquals("Notes", editor.editNoteFragment.nameEntry.getStringValue());
		field.requestFocus();
		// Focus is back on the field, so here the save itself must trim "  Notes ".
		assertEquals("Notes", NotesDbHelper.queryNote(editor, save(editor, "  Notes ", "text")).name);
	}

	@Test
	public void insertIntoExternalStorage() {
		EditNote editor = open(new Intent(Intent.ACTION_INSERT));
		// The preference is written after the editor opened, so the test expects the storage
		// choice to be read at save time.
		PreferenceManager.getDefaultSharedPreferences(editor).edit().putString("default_storage", "EXTERNAL").commit();
		Note note = NotesDbHelper.queryNote(editor, save(editor, "Outside", "# Far"));
		assertEquals("# Far", note.content);
		// The note's file lies directly in the app's external files dir and has a .md name.
		assertEquals(editor.getExternalFilesDir(null), new File(note.storage).getParentFile());
		assertTrue(note.storage.endsWith(".md"));
	}
}
