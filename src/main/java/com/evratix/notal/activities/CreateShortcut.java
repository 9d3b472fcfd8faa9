package com.evratix.notal.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.notes.db.NotesDbHelper;

import com.evratix.notal.R;

/**
 * Screenless activity making a launcher shortcut that opens the note of the intent's uri in
 * Notes. Started for the launcher it returns the shortcut as its result, otherwise it asks the
 * launcher to pin it.
 */
public class CreateShortcut extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri noteUri = getIntent().getData();
		String name = NotesDbHelper.queryNote(this, noteUri).name;
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, noteUri, getApplicationContext(), Notes.class);

		if (getIntent().getBooleanExtra("com.evratix.wol.CreteShortcut.extra.FROM_LAUNCHER", false)) {
			Intent result = new Intent();
			result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			result.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_note));
			setResult(RESULT_OK, result);
		}
		else {
			ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "note-" + noteUri.getLastPathSegment())
				.setShortLabel(name)
				.setIcon(IconCompat.createWithResource(this, R.drawable.ic_note))
				.setIntent(shortcutIntent)
				.build();
			ShortcutManagerCompat.requestPinShortcut(this, shortcut, null);
			setResult(RESULT_OK);
		}
		finish();
	}
}
