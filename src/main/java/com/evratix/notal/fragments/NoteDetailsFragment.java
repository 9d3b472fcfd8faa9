/*
 * Shows details of a stored note (id, name, content size, storage kind and location) and lets the
 * user switch between internal and external storage or pick another external file. loadNote
 * queries the note and fills the entries. The storage listener and the file picker callback then
 * edit the held Note's storage field in place and set dirty. The host reads that state through
 * isDirty and getNote and clears it with resetDirty. Nothing in this class writes the note back to
 * the database.
 */
package com.evratix.notal.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.notes.db.Note;
import app.notes.db.NotesDbHelper;
import app.core.LocaleManager;
import app.dialog.FilePickerDialogFragment;

import com.evratix.notal.Notal;
import com.evratix.notal.R;
import com.evratix.widget.EntryView;
import com.evratix.widget.EnumEntryView;

import java.io.File;

/**
 * Fragment allowing a user to visualize details of a note.
 */
public class NoteDetailsFragment extends Fragment implements EntryView.OnValueChangeListener, View.OnClickListener, DialogInterface.OnClickListener {
	public Uri noteUri = null;
	/**
	 * Null when noteUri is null or the query returned nothing; loadNote then leaves every entry as
	 * it was.
	 */
	public Note note = null;

	public EntryView idEntry = null;
	public EntryView nameEntry = null;
	public EntryView sizeEntry = null;
	public EnumEntryView<Note.StorageType> storageEntry = null;
	public EntryView locationEntry = null;
	public Button changeButton = null;

	public boolean dirty = false;

	/**
	 * Loads provided note URI.
	 */
	public void loadNote(Uri noteUri) {
		this.noteUri = noteUri;

		if (this.noteUri != null)
			this.note = NotesDbHelper.queryNote(getActivity(), this.noteUri);
		else
			this.note = null;

		if (this.note != null) {
			// Ignore any change notification that this sequence of calls may produce.
			storageEntry.setOnValueChangeListener(null);

			// try/finally puts the storage listener back even if parsing the id or filling a view
			// throws.
			try {
				long id = ContentUris.parseId(noteUri);
				// A null or empty storage path means internal storage; any other value is the
				// external file path.
				boolean external = !TextUtils.isEmpty(note.storage);
				// Size counts characters of the content, not bytes.
				long size = note.content != null ? note.content.length() : 0;

				idEntry.setValue("#" + id);
				nameEntry.setValue(note.name);
				// Example: 512 characters shows "512b" and 2048 shows "2.00kb"; the decimal
				// separator follows the default locale.
				sizeEntry.setValue(size < 1024 ? String.format("%1$db", size) : String.format("%1$.2fkb", (double) size / 1024));
				storageEntry.setEnumValue(external ? Note.StorageType.EXTERNAL : Note.StorageType.INTERNAL);
				// Internal notes show their id as the location, and external ones show their file
				// path.
				locationEntry.setValue(external ? note.storage : ("#" + id));

				// Switching storage is offered only when an app-specific external files directory
				// exists.
				storageEntry.setEnabled(Notal.getInstance().getExternalFilesDir(null) != null);
				// A nonzero status marks the location with a read error; zero clears any earlier
				// error.
				locationEntry.setError((note.status != 0) ? getActivity().getString(R.string.error_reading_external_note) : null);

				changeButton.setEnabled(external);
			} finally {
				storageEntry.setOnValueChangeListener(this);
			}
		}
	}

	@Override
	public void onValueChanged(View entryView, Object value) {
		int id = entryView.getId();

		if (id == R.id.storageEntry) { // Handle storage type change.
			Note.StorageType storageType = (Note.StorageType) value;
			// The external file is named after the note id; for example, id 42 gives "42.md" in
			// the app's external files directory.
			String fileName = ContentUris.parseId(noteUri) + ".md";

			if (storageType.equals(Note.StorageType.EXTERNAL)) {
				note.storage = new File(Notal.getInstance().getExternalFilesDir(null), fileName).getAbsolutePath();
				locationEntry.setValue(note.storage);
				changeButton.setEnabled(true);
			} else {
				// Clearing the path returns the note to internal storage, which matches loadNote's
				// empty-path test.
				note.storage = null;
				locationEntry.setValue("#" + ContentUris.parseId(noteUri));
				changeButton.setEnabled(false);
			}

			dirty = true;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog instanceof FilePickerDialogFragment) {
			FilePickerDialogFragment filePickerFragment = (FilePickerDialogFragment) dialog;

			if (which == DialogInterface.BUTTON_POSITIVE) {
				String storage = filePickerFragment.selectedFile.getAbsolutePath();

				// Only a different path marks the note dirty; choosing the current file again
				// changes nothing.
				if (!note.storage.equals(storage)) {
					note.storage = storage;
					locationEntry.setValue(note.storage);
					dirty = true;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.changeButton) {
			File selectedFile = new File(note.storage);

			FilePickerDialogFragment fragment = new FilePickerDialogFragment();
			fragment.setStyle(FilePickerDialogFragment.STYLE_NORMAL, LocaleManager.instance.getDialogTheme());
			fragment.setArguments(new Bundle());
			fragment.setAllowCreation(true);

			// Falls back to the external storage root when the current path does not exist yet,
			// for example a path just generated by onValueChanged.
			if (!selectedFile.exists())
				selectedFile = Environment.getExternalStorageDirectory();

			fragment.selectFile(selectedFile);
			fragment.selectListener = this;
			fragment.show(getFragmentManager(), "filePickerDialog");
		}
	}

	/**
	 * Marks held data as non-dirty.
	 */
	public void resetDirty() {
		dirty = false;
	}

	/**
	 * Retrieves currently held note.
	 */
	public Note getNote() {
		return note;
	}

	/**
	 * Retrieves Uri of the currently held note.
	 */
	public Uri getNoteUri() {
		return noteUri;
	}

	/**
	 * Checks if held note was changed since the last call to {@link #resetDirty()}.
	 */
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.note_details_fragment, container, false);

		idEntry = view.findViewById(R.id.idEntry);
		nameEntry = view.findViewById(R.id.nameEntry);
		sizeEntry = view.findViewById(R.id.sizeEntry);
		storageEntry = view.findViewById(R.id.storageEntry);
		locationEntry = view.findViewById(R.id.locationEntry);

		// The change button sits inside the location entry, so it is looked up there.
		changeButton = locationEntry.findViewById(R.id.changeButton);

		// Radio buttons are added before loadNote, so the enum value it sets has a matching
		// button.
		storageEntry.addRadioButtons(Note.StorageType.class, getResources().getTextArray(R.array.storage_entries));

		loadNote(noteUri);

		// Needed when loadNote found no note and so skipped its own re-attachment in the finally
		// block.
		storageEntry.setOnValueChangeListener(this);
		changeButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.fragments_NoteDetails);
		args.recycle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
