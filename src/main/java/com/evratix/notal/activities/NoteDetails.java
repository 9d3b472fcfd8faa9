/*
 * Shows the details of one note from the intent's data URI in a NoteDetailsFragment and puts the
 * note name in the action bar subtitle. onCreate passes the launch intent to onNewIntent, which
 * queries the note and loads it into the fragment. When back is pressed and the fragment reports
 * unsaved changes, only the note's storage value is written through the content resolver. If that
 * write throws, a toast appears and the screen stays open.
 */
package com.evratix.notal.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;
import app.notes.db.Note;
import app.notes.db.NotesDbHelper;
import com.evratix.notal.R;
import com.evratix.notal.fragments.NoteDetailsFragment;

public class NoteDetails extends BaseActivity {

	public Uri uri = null;
	public Note note = null;
	public NoteDetailsFragment detailsFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.note_details);

		detailsFragment = (NoteDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.noteDetails);

		this.onNewIntent(this.getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		this.setIntent(intent);
		uri = intent.getData();
		// With a null URI, the note from an earlier intent is kept.
		if (uri != null) {
			note = NotesDbHelper.queryNote(this.getApplicationContext(), uri);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setSubtitle(getString(R.string.details_label, note.name));

		detailsFragment.loadNote(uri);
	}

	@Override
	public void onBackPressed() {
		// Only a modified fragment triggers a write; the dirty flag is reset only after the update
		// returns.
		if (this.detailsFragment.isDirty()) {
			ContentResolver cr = this.getContentResolver();
			Uri noteUri = this.detailsFragment.getNoteUri();
			Note updatedNote = this.detailsFragment.getNote();
			try {
				ContentValues values = new ContentValues(1);
				values.put("Storage", updatedNote.storage);
				cr.update(noteUri, values, null, null);
				this.detailsFragment.resetDirty();
			} catch (Exception e) {
				Toast.makeText(this.getApplicationContext(), R.string.error_writing_external_note, Toast.LENGTH_LONG).show();
				// Stay on the details screen
				return;
			}
		}
		super.onBackPressed();
	}
}
