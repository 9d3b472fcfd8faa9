package com.evratix.notal.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.core.BaseActivity;
import app.notes.db.Note;

import com.evratix.notal.R;
import com.evratix.notal.fragments.EditNoteFragment;
import com.evratix.notal.providers.NotesProvider;

import java.io.File;

/**
 * Note editor screen: creates a note (ACTION_INSERT) or edits the note of the intent's uri
 * (ACTION_EDIT), and returns the saved note's uri as its result.
 */
public class EditNote extends BaseActivity {

	public Uri noteUri = null;

	public EditNoteFragment editNoteFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_note);

		editNoteFragment = (EditNoteFragment) getSupportFragmentManager().findFragmentById(R.id.editNote);

		Intent intent = this.getIntent();
		noteUri = intent.getData();
		// Only a fresh start loads the note; after recreation the editor keeps the user's input.
		if (savedInstanceState == null && Intent.ACTION_EDIT.equals(intent.getAction())) {
			editNoteFragment.loadNote(noteUri);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_note_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_save:
				saveNote();
				return true;

			case R.id.menu_preview:
				if (editNoteFragment.displayMode == 0) {
					editNoteFragment.showPreview();
				}
				else {
					editNoteFragment.showEditor();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inserts or updates the note's name and content, then finishes with the note's uri. Input
	 * with errors is not saved: the errors are shown instead.
	 */
	public final void saveNote() {
		// The name is trimmed as when the name field loses the focus, which it keeps while saving.
		editNoteFragment.onFocusChange(editNoteFragment.nameEntry, false);
		// A name the user never typed in was not checked yet (a new note's empty name).
		editNoteFragment.onValueChanged(editNoteFragment.nameEntry, editNoteFragment.nameEntry.getStringValue());
		if (editNoteFragment.hasErrors()) {
			Toast.makeText(this, TextUtils.join("\n", editNoteFragment.getErrors()), Toast.LENGTH_LONG).show();
			return;
		}

		Note note = editNoteFragment.buildNote();
		ContentValues values = new ContentValues(3);
		values.put("Name", note.name);
		values.put("Content", note.content);

		ContentResolver cr = getContentResolver();
		if (Intent.ACTION_INSERT.equals(getIntent().getAction())) {
			// A new external note gets its own file; the provider writes the content there.
			if (Preferences.getDefaultStorage(PreferenceManager.getDefaultSharedPreferences(this)) == Note.StorageType.EXTERNAL) {
				File file = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".md");
				values.put("Storage", file.getPath());
			}
			noteUri = cr.insert(NotesProvider.NotesContract.CONTENT_URI, values);
		}
		else {
			cr.update(noteUri, values, null, null);
		}

		setResult(RESULT_OK, new Intent().setData(noteUri));
		editNoteFragment.resetDirty();
		finish();
	}
}
