/*
 * Displays one note read-only: its name in a text view and its content rendered as markdown, or a
 * bundled error page when the note's status is nonzero. The note URI is kept in the fragment
 * arguments. setNoteUri queries the note and registers a ContentChangeObserver on the URI, which
 * re-queries and redraws whenever a change is reported for it, and onDestroyView unregisters that
 * observer. A clicked link opens LinkOpenDialog, which asks for confirmation before firing an
 * ACTION_VIEW intent and rewrites notal links into note content URIs.
 */
package com.evratix.notal.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.notes.db.Note;
import app.notes.db.NotesDbHelper;
import app.core.LocaleManager;
import app.dialog.AlertDialogFragment;

import com.evratix.markdown.widget.MarkdownView;
import com.evratix.notal.R;
import com.evratix.notal.activities.Preferences;
import com.evratix.notal.providers.NotesProvider;

public class NoteFragment extends Fragment implements MarkdownView.OnLinkClickListener {
	public Uri noteUri = null;
	public Note note = null;

	public TextView nameTextView = null;
	public MarkdownView markdownView = null;

	/**
	 * Created once in onCreate and reused for every URI; setNoteUri unregisters it from the old
	 * URI before registering it on the new one.
	 */
	public ContentChangeObserver observer = null;

	public NoteFragment() {
		// Arguments are set in the constructor, so getArguments is non-null in setNoteUri and
		// getNoteUri.
		setArguments(new Bundle());
	}

	/**
	 * Retrieves current note Uri.
	 */
	public Uri getNoteUri() {
		return getArguments().getParcelable("noteUri");
	}

	public final void updateViews() {
		// A null note, because there is no URI or the query failed, leaves the views unchanged.
		if (note != null) {
			nameTextView.setText(note.name);

			if (note.status == 0)
				markdownView.loadMarkdown("file:///android_asset/webview/", note.content);
			else {
				// Status 1 selects the error_not_found page, and any other nonzero status selects
				// the error_reading page.
				int resId = (note.status == 1) ? R.raw.error_not_found : R.raw.error_reading;
				markdownView.loadMarkdown("file:///android_asset/webview/", NotesDbHelper.readRawResource(getActivity(), resId));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.note_fragment, container, false);
		nameTextView = view.findViewById(R.id.nameTextView);
		markdownView = view.findViewById(R.id.markdownView);

		if (savedInstanceState != null)
			markdownView.restoreState(savedInstanceState);

		Bundle bundle = getArguments();

		noteUri = bundle.getParcelable("noteUri");
		// showName defaults to true when the host did not set it.
		boolean showName = bundle.getBoolean("showName", true);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		markdownView.setTextSize(Preferences.getTextSize(sharedPreferences));

		markdownView.setOnLinkClickListener(this);

		setNoteUri(noteUri);
		setNameVisible(showName);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.fragments_NoteFragment);
		args.recycle();
	}

	/**
	 * Changes current note Uri.
	 */
	public void setNoteUri(Uri noteUri) {
		// Always stored in the arguments, even without an activity, so onCreateView picks it up
		// later.
		getArguments().putParcelable("noteUri", noteUri);

		Activity activity = getActivity();

		if (activity != null) {
			ContentResolver contentResolver = activity.getContentResolver();

			if (this.noteUri != null)
				contentResolver.unregisterContentObserver(observer);

			this.noteUri = noteUri;

			if (this.noteUri != null) {
				this.note = NotesDbHelper.queryNote(activity, this.noteUri);
				// notifyForDescendants is false, so only changes reported for this exact URI
				// trigger onChange.
				contentResolver.registerContentObserver(this.noteUri, false, observer);
			}

			updateViews();
		} else
			this.noteUri = noteUri;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because setNoteUri, called from onCreateView, registers it.
		observer = new ContentChangeObserver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// setNoteUri registers the observer again when a new view is created.
		if (noteUri != null)
			getActivity().getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the markdown view's state is saved; the URI is already kept in the arguments.
		markdownView.saveState(outState);
	}

	/**
	 * Sets note's name entry visibility.
	 */
	public void setNameVisible(boolean visible) {
		nameTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onLinkClick(String url) {
		LinkOpenDialog openDialog = new LinkOpenDialog();
		openDialog.setStyle(LinkOpenDialog.STYLE_NORMAL, LocaleManager.instance.getDialogTheme());

		Bundle args = new Bundle();
		// The URL travels in the dialog's arguments, and the dialog's onCreate parses it from
		// there.
		args.putString("url", url);

		openDialog.setArguments(args);
		openDialog.show(getFragmentManager(), "handle_link");
		return true;
	}

	public static class LinkOpenDialog extends AlertDialogFragment implements DialogInterface.OnClickListener {
		public Uri linkUri = null;
		public boolean isNoteLink = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);

			setTitleRes(R.string.link_clicked);

			if (isNoteLink) {
				// Note links are shown by note id rather than by raw URI, for example "#42".
				String linkUrl = getString(R.string.note_label, "#" + linkUri.getLastPathSegment());
				setMessage(getString(R.string.visit_link_legend, linkUrl));
			} else
				setMessage(getString(R.string.visit_link_legend, linkUri));

			setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, this);
			setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, this);

			return view;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			linkUri = Uri.parse(getArguments().getString("url"));

			// Example: a notal link whose last segment is "42" becomes CONTENT_URI with id 42
			// appended; a non-numeric segment makes Long.valueOf throw and keeps the link
			// unchanged.
			if (linkUri.getScheme().equals("notal")) {
				try {
					long noteId = Long.valueOf(linkUri.getLastPathSegment());
					linkUri = ContentUris.withAppendedId(NotesProvider.NotesContract.CONTENT_URI, noteId);
					isNoteLink = true;
				} catch (Exception e) {
					// Not a note id: the link is kept as it is.
				}
			} else
				isNoteLink = false;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				// Do nothing
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(linkUri);

				// Any failure to start the activity, such as no app handling the URI, is shown as
				// a toast.
				try {
					startActivity(intent, null);
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.error_no_handler_activity, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public class ContentChangeObserver extends ContentObserver {

		public ContentChangeObserver() {
			// new Handler() binds to the looper of the creating thread, so onChange runs on that
			// thread.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			Activity activity = getActivity();

			if (activity != null) {
				// Re-queries using the fragment's current noteUri; a null result clears the held
				// note but keeps the old views.
				note = NotesDbHelper.queryNote(activity, noteUri);

				if (note != null)
					updateViews();
			}

			super.onChange(selfChange);
		}
	}
}
