/*
 * Shows every note from the notes provider in a ListView sorted by name without regard to case,
 * with a progress footer until the first load arrives. A CursorLoader supplies the unfiltered
 * cursor. When a search string is set, NotesAdapter also keeps a second cursor from a filtered
 * provider query, and it draws rows from whichever cursor is active. filterNotes records the
 * string so that each newly loaded cursor is filtered again. Clicks and context-menu events are
 * turned into note ids and passed to listeners that the host sets, and the context menu is
 * registered only while a context listener is present.
 */
package com.evratix.notal.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.time.FuzzyDate;

import com.evratix.notal.R;
import com.evratix.notal.providers.NotesProvider;

import java.util.Date;

public class NotesListFragment
			extends Fragment
			implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	public TextView emptyView = null;

	public ListView listView = null;

	/**
	 * Footer row added before the adapter is set and removed once data arrives; while it is
	 * present the whole list is disabled.
	 */
	public View progressView = null;

	public NotesAdapter adapter = null;

	// Listeners.

	public NoteClickListener clickListener = null;

	public NoteContextListener contextListener = null;

	// Last filter, applied again to each newly loaded cursor.
	public String filter = null;

	// Actions.

	public void filterNotes(String chars) {
		// The string is kept even when it is empty, so onLoadFinished runs it again; an empty
		// string makes the filter fall back to the unfiltered cursor.
		filter = chars;
		// Filter.filter runs the query on a worker thread and publishes later, so the adapter
		// swaps cursors after this call returns.
		adapter.getFilter().filter(chars);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.notes_list_fragment, container, false);

		this.emptyView = view.findViewById(R.id.emptyTextView);
		this.listView = view.findViewById(R.id.notesListView);

		listView.setOnItemClickListener(this);

		// Inflated with the list as parent so it gets list layout params, but left unattached;
		// addFooterView attaches it, before setAdapter, so the list wraps the adapter to show it.
		progressView = inflater.inflate(R.layout.progress_listitem, listView, false);
		adapter = new NotesAdapter(getActivity());
		listView.addFooterView(progressView);
		listView.setAdapter(adapter);

		// Show progress.
		progressView.setVisibility(View.VISIBLE);
		// Rows and the footer ignore taps until onLoadFinished enables the list again.
		listView.setEnabled(false);
		// Loader id 1 is the only id the three callbacks below handle; initLoader reuses an
		// existing loader with that id instead of starting a new query.
		LoaderManager.getInstance(this).initLoader(1, null, this);

		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		switch (id) {
			case 1:
				// Queries all notes with PROJECTION and no selection; this cursor becomes the
				// adapter's unfiltered cursor.
				AsyncTaskLoader<Cursor> queryLoader = new CursorLoader(getActivity(), NotesProvider.NotesContract.CONTENT_URI, PROJECTION, null, null,
											"Name COLLATE NOCASE ASC");

				// Content changes seen by the loader trigger at most one reload every 500 ms, so a
				// burst of provider notifications yields a single requery.
				queryLoader.setUpdateThrottle(500);

				loader = queryLoader;
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case 1:
				// A null filtered argument makes the fresh data active and lets swapCursor close
				// the previous active cursor, including a filtered one built from the old data.
				adapter.swapCursor(data, null);
				// The last search runs again against the new data, since a filtered cursor from
				// before the reload no longer reflects provider changes.
				if (filter != null)
					filterNotes(filter);

				// Hide progress.
				listView.setEmptyView(emptyView);
				listView.removeFooterView(progressView);
				listView.setEnabled(true);

				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 1:
				// Drops both cursors so the adapter holds nothing the loader is about to release;
				// getCount then reports 0.
				adapter.swapCursor(null, null);
				break;
		}
	}
	
	/**
	 * Content is left out, so list cursors never read external note files; the filter query uses
	 * the same columns, so both cursors share one layout.
	 */
	public static final String[] PROJECTION =
		{
			NotesProvider.NotesContract._ID,
			"Name",
			"CreationTime",
			"WriteTime"
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);

		// AttributeSet -> TypedArray
		TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.fragments_NotesListFragment);

		// Clear
		args.recycle();
	}

	/**
	 * Must be called after onCreateView, because it registers listView, which is null until then.
	 */
	public void setContextListener(NoteContextListener contextListener) {
		this.contextListener = contextListener;

		if (this.contextListener != null) {
			registerForContextMenu(listView);
		}
		else {
			unregisterForContextMenu(listView);
		}
	}

	public void setClickListener(NoteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// getItem returns the adapter's active cursor already moved to the pressed row, so the id
		// is read at once, before anything moves it again.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Cursor cursor = (Cursor) adapter.getItem(menuInfo.position);
		long noteId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

		return contextListener.onNoteContextItemSelected(this, noteId, item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Cursor cursor = (Cursor) adapter.getItem(adapterContextMenuInfo.position);
		long noteId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

		// Title
		final String noteName = cursor.getString(cursor.getColumnIndex("Name"));

		menu.setHeaderTitle(noteName);
		menu.setHeaderIcon(R.drawable.ic_note);

		// The listener adds its own items under the header; a chosen item comes back through
		// onContextItemSelected with the same row id.
		contextListener.onCreateNoteContextMenu(this, noteId, menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The progress footer reports id -1 through the list's header and footer wrapper, so only
		// real note ids reach the listener.
		if (id >= 0) {
			if (clickListener != null) {
				clickListener.onNoteClicked(this, id);
			}
		}
	}

	/**
	 * onItemClick ignores the boolean this returns.
	 */
	public interface NoteClickListener {
		/**
		 * Called when a note is clicked.
		 */
		boolean onNoteClicked(NotesListFragment fragment, long noteId);
	}

	public interface NoteContextListener {
		/**
		 * Called when the context menu of a note is being built.
		 */
		void onCreateNoteContextMenu(NotesListFragment fragment, long noteId, ContextMenu menu);

		/**
		 * Called when an item of the context menu is clicked.
		 *
	 	 * @return True to consume the click. False otherwise.
		 */
		boolean onNoteContextItemSelected(NotesListFragment fragment, long noteId, MenuItem item);
	}

	/**
	 * Caches the active cursor's column indices so getView needs no lookups per row.
	 */
	public static class NotesAdapter
									extends BaseAdapter
									implements Filterable {

		public final Context context;

		public final NotesFilter filter = new NotesFilter();

		public Cursor cursor = null;
			// Unfiltered cursor. A filtered active cursor that differs from it
			// is closed when it gets swapped.

		public Cursor activeCursor = null;
			// Actually used to retrieve data.

		// Active cursor's column indices.

		public int idColumn = -1;

		/**
		 * Indices stay -1 until a non-null cursor is set, and keep their old values when the
		 * cursor becomes null.
		 */
		public int nameColumn = -1;

		public int creationColumn = -1;

		public int writeColumn = -1;

		public NotesAdapter(Context context) {
			this.context = context;
			// Starts with no data, so getCount returns 0 until the loader delivers.
			swapCursor(null, null);
		}

		/**
		 * The previous active cursor is closed unless it is reused as either argument: going from
		 * filtered F back to (C, null) closes F, while calling (C, F) again closes nothing.
		 */
		public void swapCursor(Cursor cursor, Cursor filteredCursor) {
			// Must close previous filtered cursor.
			if (activeCursor != null && activeCursor != cursor &&
					activeCursor != filteredCursor) {
				activeCursor.close();
			}

			this.cursor = cursor;
			activeCursor = filteredCursor != null ? filteredCursor : cursor;

			if (activeCursor != null) {
				idColumn = activeCursor.getColumnIndex(BaseColumns._ID);

				nameColumn = activeCursor.getColumnIndex("Name");
				creationColumn = activeCursor.getColumnIndex("CreationTime");
				writeColumn = activeCursor.getColumnIndex("WriteTime");
			}

			// Change ListView.
			notifyDataSetChanged();
		}

		@Override
		public boolean hasStableIds() {
			// Ids come from the _ID column, so a row keeps its id across requeries and filtering.
			return true;
		}

		@Override
		public long getItemId(int position) {
			activeCursor.moveToPosition(position);

			return activeCursor.getLong(idColumn);
		}

		@Override
		public int getCount() {
			if (activeCursor != null) {
				return activeCursor.getCount();
			}
			else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the shared cursor positioned on the row rather than a copy; the caller must
			// read it before another position is requested.
			activeCursor.moveToPosition(position);

			return activeCursor;
		}

		/**
		 * Stored in each row view's tag so recycled rows skip findViewById.
		 */
		public static class NoteViewHolder {
			public TextView nameView;

			public TextView creationView;

			public TextView writeView;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			NoteViewHolder vh;

			// Inflate or recycle.
			if (view == null) {
				// A null view means no recycled row is available, so the holder is built once per
				// inflated row.
				view = LayoutInflater.from(context).inflate(R.layout.note_listitem, parent, false);

				vh = new NoteViewHolder();

				vh.nameView = view.findViewById(R.id.nameTextView);
				vh.creationView = view.findViewById(R.id.creationTimeTextView);
				vh.writeView = view.findViewById(R.id.writeTimeTextView);

				view.setTag(vh);
			}
			else {
				vh = (NoteViewHolder) view.getTag();
			}

			// Get current cursor.
			activeCursor.moveToPosition(position);

			// Data.
			final String noteName = activeCursor.getString(nameColumn);
			// Times are epoch milliseconds wrapped in Date for FuzzyDate, whose text enters the
			// label through string concatenation.
			final long noteCreated = activeCursor.getLong(creationColumn);
			final long noteModified = activeCursor.getLong(writeColumn);

			// Apply.
			vh.nameView.setText(noteName);

			vh.creationView.setText(context.getString(R.string.created) + " " +
										new FuzzyDate(context, new Date(noteCreated)));
			vh.writeView.setText(context.getString(R.string.modified) + " " +
										new FuzzyDate(context, new Date(noteModified)));
			// The provider gives a new note equal creation and write times, so it shows only its
			// creation line until an update moves WriteTime past CreationTime.
			vh.writeView.setVisibility((noteModified > noteCreated) ? View.VISIBLE : View.GONE);

			return view;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		/**
		 * Inner class, so it shares the adapter's context and cursors; performFiltering runs on
		 * the Filter's worker thread and only queries, and publishResults runs on the UI thread
		 * and swaps.
		 */
		public class NotesFilter extends Filter {

			@Override
			public Filter.FilterResults performFiltering(CharSequence constraint) {
				final FilterResults results = new FilterResults();
				Cursor cursor;

				// A non-empty constraint becomes the provider's filter query parameter, with the
				// same projection and sort as the loader.
				if (!TextUtils.isEmpty(constraint)) {
					cursor = context.getContentResolver().query(NotesProvider.NotesContract.CONTENT_URI.buildUpon()
																		.appendQueryParameter("filter", constraint.toString())
																		.build(),
																PROJECTION,
																null,
																null,
																"Name COLLATE NOCASE ASC");

					results.values = cursor;
				}
				else {
					// With an empty constraint no cursor is created; the count comes from the
					// current active cursor, and publishResults restores the unfiltered one.
					results.values = null;
					cursor = activeCursor;
				}

				results.count = cursor.getCount();
				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, Filter.FilterResults results) {
				// Here cursor is the adapter's unfiltered field, so the loader's cursor stays in
				// place and only the filtered one changes; a null value reverts to the unfiltered
				// cursor.
				swapCursor(cursor, (Cursor) results.values);
			}
		}
	}
}
