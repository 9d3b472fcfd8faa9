/*
 * Shows a single note full screen through a NoteFragment with the note name hidden, taking the
 * note URI from the intent. On first creation the intent goes through onNewIntent, which loads
 * only if the intent has an action. On recreation, the intent's data is loaded directly. loadNote
 * records the URI, queries the note to set the action bar subtitle, and passes the URI to the
 * fragment.
 */
package com.evratix.notal.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import app.core.BaseActivity;
import app.notes.db.Note;
import app.notes.db.NotesDbHelper;
import com.evratix.notal.R;
import com.evratix.notal.fragments.NoteFragment;

public class FullscreenNote extends BaseActivity {

  public Uri uri = null;
  public Note note = null;

  public NoteFragment noteFragment = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window is made full screen before the layout is set.
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    this.setContentView(R.layout.fullscreen_note);

    FragmentManager fm = this.getSupportFragmentManager();

    noteFragment = (NoteFragment) fm.findFragmentById(R.id.note);
    // The note name is hidden in the fragment.
    noteFragment.setNameVisible(false);

    Intent intent = this.getIntent();
    if (savedInstanceState == null) {
      this.onNewIntent(intent);
    }
    else {
      // we can recreate state from our intent
      this.loadNote(intent.getData());
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    this.setIntent(intent);
    // An intent without an action leaves the current note in place.
    if (intent.getAction() != null) {
      this.loadNote(intent.getData());
    }
  }

  public final void loadNote(Uri uri) {
    this.uri = uri;
    // With a null uri the previous note is kept, and its name stays in the title. Without any
    // note the title has no subtitle.
    if (this.uri != null) {
      note = NotesDbHelper.queryNote(this.getApplicationContext(), this.uri);
    }
    ActionBar actionBar = getSupportActionBar();
    if (note != null) {
      actionBar.setSubtitle(getString(R.string.note_label, note.name));
    }

    // The fragment receives the URI even when it is null.
    noteFragment.setNoteUri(this.uri);
  }
}
