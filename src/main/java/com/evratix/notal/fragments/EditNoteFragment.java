/*
 * Hosts a note editor with two mutually exclusive subviews, a frame holding the content text field
 * and a markdown preview, switched by setDisplayMode and restored from the saved "displayedChild"
 * int. onCreateView loads whatever noteUri holds at that moment, and loadNote fills the name
 * entry, text field and preview from the database, or from a blank Note when the URI is null, then
 * clears the dirty flag. Text edits and name changes set the flag again. Name changes are checked
 * against NAME_PATTERN, and failures are kept in the errors map, which hasErrors and getErrors
 * read. buildNote returns what the user typed.
 */
package com.evratix.notal.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.notes.db.Note;
import app.notes.db.NotesDbHelper;

import com.evratix.markdown.widget.MarkdownView;
import com.evratix.notal.R;
import com.evratix.notal.activities.Preferences;
import com.evratix.widget.EditEntryView;
import com.evratix.widget.EntryView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Fragment allowing a user to visualize and edit a note's data (name and content).
 */
public class EditNoteFragment extends Fragment implements EntryView.OnValueChangeListener, View.OnFocusChangeListener, TextWatcher {
	/**
	 * Accepts a name of at least one character that contains none of < > : " / \ | ? * or a
	 * control character 0x00 to 0x1F, and whose last character is also not a dot; for example
	 * "notes.v2" matches while "notes." and "a/b" do not.
	 */
	public static final Pattern NAME_PATTERN = Pattern.compile("^[^<>:\"/\\\\|?*\\x00-\\x1F]*[^<>:\"/\\\\|?*\\x00-\\x1F\\.]$", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

	/**
	 * 0 shows the edit frame and 1 shows the markdown preview; onSaveInstanceState stores this
	 * value under "displayedChild".
	 */
	public int displayMode = 0;

	public Uri noteUri = null;

	public EditEntryView nameEntry = null;
	public LinearLayout editFrame = null;
	public EditText contentEditText = null;
	public MarkdownView markdownView = null;

	public Animation fadeInAnimation = null;
	public Animation fadeOutAnimation = null;

	/**
	 * setDisplayMode reads this flag to decide whether the preview must be rendered again from the
	 * live text.
	 */
	public boolean dirty = false;

	/**
	 * Keyed by the view that failed, so a later valid value for the same view removes its message;
	 * insertion order is kept for getErrors.
	 */
	public LinkedHashMap<View, String> errors = new LinkedHashMap<View, String>();

	/**
	 * Show the editor subview.
	 */
	public void showEditor() {
		// Focus comes first because showSoftInput generally needs the target view to hold focus.
		contentEditText.requestFocus();

		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(contentEditText, 0);
		}

		setDisplayMode(0);
	}

	/**
	 * Show the note preview subview.
	 */
	public void showPreview() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// The keyboard is hidden before switching to the preview, which has no text field to
			// type into.
			inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
		}

		setDisplayMode(1);
	}

	/**
	 * Loads the given note URI.
	 */
	public void loadNote(Uri noteUri) {
		this.noteUri = noteUri;
		Note note;

		// A null URI stands for a new note: a blank Note fills the fields with whatever defaults
		// Note has.
		if (this.noteUri != null)
			note = NotesDbHelper.queryNote(getActivity(), this.noteUri);
		else
			note = new Note();

		// When queryNote yields null, the views keep their previous values, but the URI is still
		// stored and the flag is still cleared.
		if (note != null) {
			nameEntry.setStringValue(note.name);
			contentEditText.setText(note.content);
			markdownView.loadMarkdown("file:///android_asset/webview/", note.content);
		}

		// Cleared last because setText above fires onTextChanged, which sets the flag; clearing it
		// earlier would leave a freshly loaded note marked as changed.
		dirty = false;
	}

	/**
	 * Marks held data as non-dirty.
	 */
	public void resetDirty() {
		dirty = false;
	}

	/**
	 * Retrieves lasted detected input errors.
	 *
	 * @return Last detected input errors.
	 */
	public Collection<String> getErrors() {
		return errors.values();
	}

	/**
	 * Builds a note from data provided in input.
	 */
	public Note buildNote() {
		// Carries only the name and content typed by the user; no other field of the loaded note
		// is copied.
		Note note = new Note();
		note.name = nameEntry.getStringValue();
		note.content = contentEditText.getText().toString();
		return note;
	}

	/**
	 * Checks if provided data contains errors.
	 */
	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	/**
	 * Checks if provided data was changed since it was last loaded or marked as non-dirty.
	 */
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_note_fragment, container, false);
		nameEntry = view.findViewById(R.id.nameEntry);
		editFrame = view.findViewById(R.id.editFrame);
		contentEditText = view.findViewById(R.id.contentEditText);
		markdownView = view.findViewById(R.id.markdownView);

		// Registered before loadNote, so the setText there marks the data dirty, and loadNote's
		// final reset is what leaves it clean.
		contentEditText.addTextChangedListener(this);

		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

		// Only a restored instance forces a mode here; a fresh view keeps the layout's initial
		// visibility.
		if (savedInstanceState != null)
			setDisplayMode(savedInstanceState.getInt("displayedChild", 0));

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		markdownView.setTextSize(Preferences.getTextSize(sharedPreferences));

		// The name entry's listeners are attached after loading, so any change notification from
		// setStringValue during loading reaches no listener.
		loadNote(noteUri);

		nameEntry.setOnValueChangeListener(this);
		nameEntry.setOnFocusChangeListener(this);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		// The styleable is obtained and released without reading any attribute.
		TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.fragments_EditNoteFragment);
		args.recycle();
	}

	@Override
	public void onValueChanged(View entryView, Object value) {
		dirty = true;

		int id = entryView.getId();

		if (id == R.id.nameEntry) {
			String stringValue = (String) value;

			// Example: clearing the field reports the empty-name message, while typing "draft."
			// reports the invalid-name message because the name ends with a dot.
			if (TextUtils.isEmpty(stringValue)) {
				setNameError(nameEntry, true, getString(R.string.error_empty_name));
			} else {
				boolean matches = NAME_PATTERN.matcher(stringValue).matches();
				setNameError(nameEntry, !matches, getString(R.string.error_invalid_name));
			}
		}
	}

	/**
	 * Showing an error records the message in errors, and clearing it removes the entry, so
	 * hasErrors reflects only views currently in error.
	 */
	public final void setNameError(EditEntryView entryView, boolean error, String message) {
		if (error) {
			entryView.showError(message, R.drawable.indicator_input_error);
			errors.put(entryView, message);
		} else {
			entryView.setError(null);
			errors.remove(entryView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public final void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;

		// Visibility changes at once and the fades run on top of it; any value other than 0 or 1
		// only updates the field.
		switch (this.displayMode) {
			case 0:
				editFrame.setVisibility(View.VISIBLE);
				markdownView.setVisibility(View.GONE);

				editFrame.startAnimation(fadeInAnimation);
				markdownView.startAnimation(fadeOutAnimation);
				break;

			case 1:
				editFrame.setVisibility(View.GONE);
				markdownView.setVisibility(View.VISIBLE);

				editFrame.startAnimation(fadeOutAnimation);
				markdownView.startAnimation(fadeInAnimation);

				// The preview is rebuilt from the live text only after edits; otherwise it still
				// shows what loadNote rendered.
				if (dirty)
					markdownView.loadMarkdown("file:///android_asset/webview/", contentEditText.getText());

				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the display mode is saved here; onCreateView reads it back.
		outState.putInt("displayedChild", displayMode);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit counts as a change, including the programmatic setText in loadNote.
		dirty = true;
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		int id = view.getId();

		if (id == R.id.nameEntry) {
			String value = nameEntry.getStringValue();

			if (!TextUtils.isEmpty(value)) {
				String trimmedValue = value.trim();

				if (!trimmedValue.equals(value)) {
					nameEntry.setStringValue(trimmedValue);
				}
			}
		}
	}
}
