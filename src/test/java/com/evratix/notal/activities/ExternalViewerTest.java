/*
 * Tests the viewer opened with a VIEW intent on a file URI. It must render the Markdown with the
 * text size preference, send link taps out as view intents, and, for URIs it cannot read, show a
 * toast and finish. Importing must turn the file into a note that still points at the file, so
 * edits are written back to it. The file helper writes text into the app's external files dir.
 */
package com.evratix.notal.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.preference.PreferenceManager;


import app.notes.db.*;
import com.evratix.notal.R;
import com.evratix.notal.Wait;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExternalViewerTest {
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the viewer through setup with a VIEW intent on the given URI, which may be null.
	 */
	ExternalViewer view(Uri uri) {
		return Robolectric.buildActivity(ExternalViewer.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}

	File file(String name, String text) throws Exception {
		File file = new File(app.getExternalFilesDir(null), name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void viewerRendersTheFileAndOpensLinks() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("text_size", 20).commit();
		String link = "http://example.com/";
		// The header line must come out as an h1, and the link line is used below for link
		// handling.
		ExternalViewer v = view(Uri.fromFile(file("view.md", "# Hello\n[go](" + link + ")\n")));
		// The title is the file's name.
		assertEquals("view.md", v.getSupportActionBar().getTitle());
		String html = shadowOf(v.markdownView).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("font-size: 20px") && html.contains("<h1>Hello</h1>"));

		// True means the web view does not load the link itself; a view intent opens it instead.
		assertTrue(shadowOf(v.markdownView).getWebViewClient().shouldOverrideUrlLoading(v.markdownView, link));
		// filterEquals compares action, data, type, class and categories, not extras.
		assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).filterEquals(shadowOf(v).getNextStartedActivity()));
	}

	@Test
	public void viewerRejectsOtherUris() {
		// Three cases are refused: no URI, a content URI, and a file in the internal files dir.
		Uri[] uris = {null, Uri.parse("content://x/y.md"), Uri.fromFile(new File(app.getFilesDir(), "n.md"))};
		for (Uri uri : uris) {
			// Reset so that a toast from the previous pass cannot satisfy the check.
			ShadowToast.reset();
			assertTrue(view(uri).isFinishing());
			assertEquals(app.getString(R.string.error_reading_data), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void importMakesANoteOfTheFile() throws Exception {
		File f = file("imp.md", "# Imp\n");
		ExternalViewer v = view(Uri.fromFile(f));
		assertNotNull(shadowOf(v).getOptionsMenu().findItem(R.id.menu_import));
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
		assertTrue(v.isFinishing());
		Intent open = shadowOf(v).getNextStartedActivity();
		assertEquals(Notes.class.getName(), open.getComponent().getClassName());
		Uri uri = open.getData();
		Note n = NotesDbHelper.queryNote(app, uri);
		// Joined into one string so a single assertion shows name, storage and content: the file's
		// name, its path and its text.
		assertEquals("imp.md " + f.getPath() + " # Imp\n", n.name + " " + n.storage + " " + n.content);

		Notes notes = Robolectric.buildActivity(Notes.class, open).setup().get();
		Wait.until(() -> notes.adapter.getCount() > 0);
		// Notes opens on the imported note's URI.
		assertEquals(uri, notes.noteUri);
		notes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_note_edit));
		EditNote edit = Robolectric.buildActivity(EditNote.class, shadowOf(notes).getNextStartedActivity()).setup().get();
		edit.editNoteFragment.contentEditText.setText("# Edited");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
		// The saved edit lands in the external file itself.
		assertEquals("# Edited", Files.readString(f.toPath()));
	}
}
