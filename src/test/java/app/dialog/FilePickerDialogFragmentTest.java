/*
 * Drives the file picker dialog from a note's details screen under Robolectric. It builds folders
 * and files in the app's external files dir, checks the listing order, goes into a folder and back
 * out with the back key, selects a file into the location field, and creates a new file twice.
 * Last, a picker shown with empty arguments must leave the back key unhandled. The helpers read
 * row names as the adapter draws them and wait for fragments by tag.
 */
package app.dialog;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evratix.notal.R;
import com.evratix.notal.Wait;
import com.evratix.notal.activities.*;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogFragmentTest {
	/**
	 * Builds each row's view through the adapter and reads its name text, so the list matches what
	 * is drawn, with the "Up to" row first.
	 */
	static List<String> rows(FilePickerDialogFragment p) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < p.adapter.getCount(); i++)
			rows.add(((TextView) p.adapter.getView(i, null, p.filesList).findViewById(R.id.fusion__name)).getText().toString());
		return rows;
	}

	/**
	 * The cast is unchecked: the caller's declared type picks T, and a wrong type fails only where
	 * the result is assigned.
	 */
	static <T> T shown(FragmentManager fm, String tag) {
		Wait.until(() -> fm.findFragmentByTag(tag) != null);
		return (T) fm.findFragmentByTag(tag);
	}

	@Test
	public void pickerListsFoldersFirstAndCreatesFiles() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		new File(dir, "A").mkdir();
		new File(dir, "b").mkdir();
		for (String name : new String[] {"b/inner.md", "C.md", "a.md"})
			new File(dir, name).createNewFile();
		NoteDetails d = NoteDetailsTest.details(NoteDetailsTest.insert("P", dir + "/z.md", "z"), null);
		var f = d.detailsFragment;
		var fm = d.getSupportFragmentManager();

		assertTrue(f.changeButton.isShown() && f.changeButton.isEnabled());
		f.changeButton.performClick();
		FilePickerDialogFragment p = shown(fm, "filePickerDialog");
		String up = "Up to " + dir.getParentFile().getName();
		// The expected order puts folders before files and ignores case within each group: A
		// before b, and a.md, C.md, z.md.
		assertEquals(List.of(up, "A", "b", "a.md", "C.md", "z.md"), rows(p));
		assertTrue(p.selectButton.isEnabled());

		// Position 2 is folder b, since 0 is the up row and 1 is A.
		p.filesList.performItemClick(null, 2, 2);
		assertEquals(List.of("Up to " + dir.getName(), "inner.md"), rows(p));
		// Inside a subfolder the back key is handled (true) and moves the listing up one level.
		assertTrue(p.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(up, rows(p).get(0));
		// Position 4 is C.md: up, A, b, a.md, C.md.
		p.filesList.performItemClick(null, 4, 4);
		p.selectButton.performClick();
		assertEquals(dir + "/C.md", ((TextView) f.locationEntry.getChildAt(1)).getText().toString());
		assertTrue(f.isDirty());

		f.changeButton.performClick();
		// The same tag is reused, so the test first waits for the old picker to be replaced;
		// otherwise shown could return the old instance.
		Wait.until(() -> fm.findFragmentByTag("filePickerDialog") != p);
		FilePickerDialogFragment p2 = shown(fm, "filePickerDialog");
		// The first pass creates new.md and the second finds it already there, each time waiting
		// for the "new" dialog to close.
		for (String toast : new String[] {"File created", "File already exists"}) {
			p2.newButton.performClick();
			FilePickerDialogFragment.NewFileDialogFragment n = shown(fm, "new");
			n.fileName.setText("new.md");
			n.positiveButton.performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			Wait.until(() -> fm.findFragmentByTag("new") == null);
		}
		assertTrue(new File(dir, "new.md").isFile());
		// The listing now reads up, A, b, a.md, C.md, new.md, z.md, so index 5 is the new file.
		assertEquals("new.md", rows(p2).get(5));

		// Opened with nothing preset, the picker leaves the back key to the dialog.
		FilePickerDialogFragment bare = new FilePickerDialogFragment();
		bare.setArguments(new Bundle());
		bare.show(fm, "bare");
		shown(fm, "bare");
		assertFalse(bare.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
	}
}
