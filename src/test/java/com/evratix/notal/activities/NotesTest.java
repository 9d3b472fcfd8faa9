/*
 * Drives Notes, the pager of note pages, along with Main, FullscreenNote and CreateShortcut,
 * through Robolectric. It covers opening a note from Main's list, rendering markdown at the stored
 * text size, refreshing on a provider change, confirming links, deleting with a dialog, sharing as
 * text or HTML, and making shortcuts. The helpers find a NoteFragment by URI among the activity's
 * fragments and read the HTML last loaded into its MarkdownView. Dialog lookups first drain the
 * main looper, because dialog fragments are committed asynchronously. Tests that start Main find
 * its three starting notes, "~1. Welcome", "~2. Markdown Syntax" and "~3. Syntax Cheatsheet", in
 * that order.
 */
package com.evratix.notal.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.LocaleManager;
import app.dialog.AlertDialogFragment;
import app.notes.db.NotesDbHelper;

import com.evratix.markdown.widget.MarkdownView;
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

/** Opening and browsing notes, and deleting, sharing and pinning them. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * Inserts a row through the provider and returns its URI; with a Storage path, the insert also
	 * writes the content to that file, as the deletion test relies on.
	 */
	static Uri add(String name, String content, String storage) {
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Content", content);
		values.put("Storage", storage);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(NotesContract.CONTENT_URI, values);
	}

	/**
	 * The action may be null for plain viewing; the notes load in the background, so this waits
	 * until the adapter holds at least one.
	 */
	static Notes open(String action, Uri uri) {
		Notes notes = Robolectric.buildActivity(Notes.class, new Intent(action, uri)).setup().get();
		Wait.until(() -> notes.adapter.getCount() > 0);
		return notes;
	}

	/**
	 * Returns null when no NoteFragment among the activity's fragments shows that URI.
	 */
	static NoteFragment page(FragmentActivity activity, Uri uri) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof NoteFragment && uri.equals(((NoteFragment) f).getNoteUri()))
				return (NoteFragment) f;
		return null;
	}

	static String html(NoteFragment page) {
		// The page renders by loading an HTML string into its MarkdownView, so the shadow's last
		// loadDataWithBaseURL call holds the markup.
		return shadowOf(page.markdownView).getLastLoadDataWithBaseURL().data;
	}

	static AlertDialogFragment dialog(FragmentActivity activity, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The title as shown on screen, in the dialog window's title view, in another colour than the window. */
	static String shownTitle(AlertDialogFragment dialog) {
		TextView title = dialog.getDialog().findViewById(android.R.id.title);
		assertTrue(title.isShown());
		InsetDrawable window = (InsetDrawable) dialog.getDialog().getWindow().getDecorView().getBackground();
		// Fails if the title's text colour equals the fill colour of the window background, which
		// would leave the title unreadable.
		assertNotEquals(((GradientDrawable) window.getDrawable()).getColor().getDefaultColor(), title.getCurrentTextColor());
		return title.getText().toString();
	}

	static String subtitle(Notes notes) {
		return notes.getSupportActionBar().getSubtitle().toString();
	}

	@Test
	public void tappingANoteOpensItsPageAndPagingFollowsNames() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = main.notesFragment.listView;
		Wait.until(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));

		ActivityController<Notes> controller = Robolectric.buildActivity(Notes.class, shadowOf(main).getNextStartedActivity());
		// Only create runs at first, so the progress view can be seen while the notes are still
		// loading.
		Notes notes = controller.create().get();
		assertEquals(View.VISIBLE, notes.progressView.getVisibility());
		controller.start().resume().visible();
		Wait.until(() -> notes.adapter.getCount() == 3);
		assertEquals(View.GONE, notes.progressView.getVisibility());
		// Item 1 of the list opens at pager position 1, and the subtitle wraps the name in the
		// note_label string.
		assertEquals(1, notes.pager.getCurrentItem());
		assertEquals("~2. Markdown Syntax", notes.titleStrip.getText().toString());
		assertEquals(notes.getString(R.string.note_label, "~2. Markdown Syntax"), subtitle(notes));

		notes.pager.setCurrentItem(2);
		assertEquals("~3. Syntax Cheatsheet", notes.titleStrip.getText().toString());
		// After paging, the subtitle is the bare name rather than the note_label text.
		assertEquals("~3. Syntax Cheatsheet", subtitle(notes));
	}

	@Test
	public void pageShowsNameAndMarkdownAtTextSizeOrTheNotFoundPage() {
		// A text_size of 20 must come out as "font-size: 20px" in the page's body style.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("text_size", 20).commit();
		Uri uri = add("A", "# Title", null);
		// No content and a path to a file that does not exist yield the not-found page.
		Uri missing = add("B", null, RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/none.md");
		Notes notes = open(null, uri);
		assertEquals("A", page(notes, uri).nameTextView.getText().toString());
		assertTrue(html(page(notes, uri)).contains("font-size: 20px\">\n<h1>Title</h1>\n</body>"));

		// B sorts after A, so it is the second page.
		notes.pager.setCurrentItem(1);
		assertTrue(html(page(notes, missing)).contains("<h1>File not found</h1>"));
	}

	@Test
	public void pageRefreshesWhenItsNoteChanges() {
		Uri uri = add("A", "old", null);
		Notes notes = open(null, uri);
		ContentValues values = new ContentValues();
		values.put("Content", "*new*");
		notes.getContentResolver().update(uri, values, null, null);
		// The provider change reaches the page's content observer through the main looper, so the
		// looper must be drained before the HTML is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(html(page(notes, uri)).contains("<p><em>new</em></p>"));
	}

	@Test
	public void fullscreenShowsTheNoteWithoutItsName() {
		Uri uri = add("A", "text", null);
		Notes notes = open(null, uri);
		notes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_note_fullscreen));
		// Replays the started intent in FullscreenNote; setup runs it through to visible, so its
		// page has rendered.
		ActivityController<FullscreenNote> controller = Robolectric.buildActivity(FullscreenNote.class, shadowOf(notes).getNextStartedActivity()).setup();
		FullscreenNote full = controller.get();
		assertEquals(View.GONE, full.noteFragment.nameTextView.getVisibility());
		assertEquals("A", full.getSupportActionBar().getSubtitle().toString());
		assertTrue(html(full.noteFragment).contains("<p>text</p>"));
		// Closing the screen stops its page from watching the note.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(notes.getContentResolver()).getContentObservers(uri).contains(full.noteFragment.observer));
		// Started without a note, it shows no subtitle.
		assertNull(Robolectric.buildActivity(FullscreenNote.class, new Intent(Intent.ACTION_VIEW)).setup().get().getSupportActionBar().getSubtitle());
	}

	/**
	 * Returns the activity started after confirming the link in the handle_link dialog, or null
	 * when nothing was started. A true result from shouldOverrideUrlLoading means the view does
	 * not load the URL itself.
	 */
	static Intent follow(Notes notes, MarkdownView view, String link) {
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		dialog(notes, "handle_link").positiveButton.performClick();
		return shadowOf(notes).getNextStartedActivity();
	}

	@Test
	public void linksOpenAfterConfirmationOrToastWithoutHandler() {
		Uri uri = add("A", "text", null);
		Notes notes = open(null, uri);
		MarkdownView view = page(notes, uri).markdownView;
		Intent web = follow(notes, view, "http://a.b/c");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://a.b/c", web.getDataString());

		Intent note = follow(notes, view, "notal://note/" + uri.getLastPathSegment());
		// Android takes the type from the provider to find the activity.
		note.setDataAndType(uri, note.resolveType(notes));
		// The note link resolves to Main, which then starts Notes on the note's content URI.
		assertEquals(Main.class.getName(), notes.getPackageManager().resolveActivity(note, 0).activityInfo.name);
		Main main = Robolectric.buildActivity(Main.class, note).setup().get();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Notes.class.getName(), opened.getComponent().getClassName());
		assertEquals(uri, opened.getData());
		// No app of the test's device opens web links.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checking on, the start fails, and the link yields the no-handler toast
		// instead of an intent.
		assertNull(follow(notes, view, "http://a.b/c"));
		assertEquals(notes.getString(R.string.error_no_handler_activity), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAsksThenRemovesTheNoteAndPagesOn() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = main.notesFragment.listView;
		Wait.until(() -> list.getAdapter().getCount() == 3);
		// Deleting from Main's context menu starts Notes, which opens the confirmation at once
		// under the "dialog" tag.
		main.onNoteContextItemSelected(main.notesFragment, list.getAdapter().getItemId(0), new RoboMenuItem(R.id.menu_note_delete));
		Notes notes = Robolectric.buildActivity(Notes.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AlertDialogFragment dialog = dialog(notes, "dialog");
		assertEquals("Delete ~1. Welcome", shownTitle(dialog));
		assertEquals(notes.getString(R.string.delete_message), dialog.message.getText().toString());
		// Cancelling keeps the note.
		dialog.negativeButton.performClick();
		assertNotNull(NotesDbHelper.queryNote(notes, notes.noteUri));

		notes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_note_delete));
		dialog(notes, "dialog").positiveButton.performClick();
		assertEquals("~1. Welcome deleted", ShadowToast.getTextOfLatestToast());
		// Both Main's list and the pager drop to two notes, and the pager moves on to the next
		// name.
		Wait.until(() -> list.getAdapter().getCount() == 2 && notes.adapter.getCount() == 2);
		assertEquals("~2. Markdown Syntax", subtitle(notes));
	}

	@Test
	public void deleteRemovesOnlyFilesInTheAppDirAndClosesWhenNoneLeft() {
		// Only the external files directory counts as the app's; a note's file elsewhere survives
		// the deletion of its note.
		File inside = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "in.md");
		File outside = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out.md");
		Uri uri = add("In", "x", inside.getPath());
		add("Out", "y", outside.getPath());
		assertTrue(inside.exists() && outside.exists());
		// ACTION_DELETE opens the confirmation straight away for the given note.
		Notes notes = open(Intent.ACTION_DELETE, uri);
		dialog(notes, "dialog").positiveButton.performClick();
		assertFalse(inside.exists());
		Wait.until(() -> notes.adapter.getCount() == 1);

		notes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_note_delete));
		dialog(notes, "dialog").positiveButton.performClick();
		assertTrue(outside.exists());
		// Deleting the last note finishes Notes.
		Wait.until(notes::isFinishing);
	}

	@Test
	public void shareSendsPlainTextOrHtmlThroughAChooser() {
		LocaleManager.instance.setTheme("dark");
		Notes notes = open(null, add("A", "*hi*", null));
		// Choice 0 sends the raw markdown as text/plain, and choice 1 sends the rendered HTML as
		// text/html.
		String[][] expected = {{"text/plain", "*hi*"}, {"text/html", "<p><em>hi</em></p>"}};
		for (int i = 0; i < 2; i++) {
			notes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_note_share));
			assertEquals("Share as", shownTitle(dialog(notes, "dialog")));
			// The choices list is the second child of the dialog's content layout, with "HTML" at
			// position 1.
			ListView choices = (ListView) dialog(notes, "dialog").contentLayout.getChildAt(1);
			assertEquals("HTML", choices.getAdapter().getItem(1));
			choices.performItemClick(null, i, i);
			// The share goes out as a chooser titled "Share via" that wraps the SEND intent, whose
			// subject is the note's name.
			Intent chooser = shadowOf(notes).getNextStartedActivity();
			assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(expected[i][0], send.getType());
			assertEquals(expected[i][1], send.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals("A", send.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	@Test
	public void shortcutGoesBackToTheLauncherOrIsPinnedFromTheMenus() {
		// Launched for ACTION_CREATE_SHORTCUT, Main starts CreateShortcut for the tapped note
		// instead of opening it.
		Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ListView list = main.notesFragment.listView;
		Wait.until(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent started = shadowOf(main).getNextStartedActivity();
		CreateShortcut create = Robolectric.buildActivity(CreateShortcut.class, started).setup().get();
		// Feeding CreateShortcut's result back into Main makes Main finish with a launcher
		// shortcut result: the note's name and a view intent for Notes on the note's URI.
		shadowOf(main).receiveResult(started, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertTrue(main.isFinishing());
		Intent result = shadowOf(main).getResultIntent();
		assertEquals("~1. Welcome", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent view = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Notes.class.getName(), view.getComponent().getClassName());
		assertEquals(started.getData(), view.getData());

		// From Main's context menu, Notes is started, and Notes then starts CreateShortcut, which
		// pins the shortcut through ShortcutManager.
		main.onNoteContextItemSelected(main.notesFragment, list.getAdapter().getItemId(0), new RoboMenuItem(R.id.menu_note_create_shortcut));
		Notes notes = Robolectric.buildActivity(Notes.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Robolectric.buildActivity(CreateShortcut.class, shadowOf(notes).getNextStartedActivity()).setup();
		ShortcutInfo pinned = notes.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
		assertEquals("~1. Welcome", pinned.getShortLabel().toString());
		assertEquals(view.getData(), pinned.getIntent().getData());
		// Notes' own menu item starts CreateShortcut with the note's URI as data.
		notes.onOptionsItemSelected(new RoboMenuItem(R.id.menu_note_create_shortcut));
		Intent fromMenu = shadowOf(notes).getNextStartedActivity();
		assertEquals(CreateShortcut.class.getName(), fromMenu.getComponent().getClassName());
		assertEquals(view.getData(), fromMenu.getData());
	}
}
