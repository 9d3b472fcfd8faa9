package com.evratix.notal.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import app.core.BaseActivity;
import app.core.LocaleManager;
import app.dialog.AlertDialogFragment;
import app.dialog.AlertItemClickListener;
import app.notes.db.Note;
import app.notes.db.NotesDbHelper;

import com.evratix.notal.R;
import com.evratix.notal.fragments.NoteFragment;
import com.evratix.notal.providers.NotesProvider;
import com.evratix.widget.PagerTitleStrip;
import com.evratix.widget.ProgressView;

import lib.common.text.regex.Markdown;

/** Lists and allows editing of notes. */
public class Notes extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
                                                   ViewPager.OnPageChangeListener
{

    // An adapter containing a list of notes in the database wrapped in a pager adapter for a view
    // pager.
    public CursorPagerAdapter adapter = null;

    // The uri of the current note.
    public Uri noteUri;

    // A view pager to list available notes, by sliding vertically.
    public com.evratix.widget.ViewPager pager;
    // A pager title strip displaying a label for the current note.
    public PagerTitleStrip titleStrip;
    // A progress view shown while loading data.
    public ProgressView progressView;

    /** Shows a dialog for deleting the current note. */
    public final void showDeleteDialog() {
        // Create the dialog.
        DeleteNoteDialog dialog = new DeleteNoteDialog();
        // noteUri must be set before this is called. It is passed to the dialog as a string, and a
        // null value fails at toString().
        dialog.setStyle(DeleteNoteDialog.STYLE_NORMAL, LocaleManager.instance.getDialogTheme());

        // Get a dialog arguments bundle.
        Bundle args = new Bundle();
        // Save the current noteUri on the bundle arguments.
        args.putString("noteUri", noteUri.toString());
        // Set the dialog arguments.
        dialog.setArguments(args);
        // Show the dialog.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    //// EVENTS ////

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Creates a new cursor loader.
        switch (id) {
            // Only _id and Name are projected, the two columns swapCursor looks up. Sorting by
            // name without case sets the pager order, and findPosition and getUri positions follow
            // it.
            case 1: return new CursorLoader(this,
                                            NotesProvider.NotesContract.CONTENT_URI,
                                            new String[]{"_id", "Name"},
                                            null, null,
                                            "Name COLLATE NOCASE ASC");
        }
        // Error, the id is not recognized.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Finished loading the cursor Data.
        switch (loader.getId()) {
            // Id 1 is the only loader, started in onCreate. An empty result finishes the activity,
            // since there is no note to page to.
            case 1:
                // Hide the progress.
                if (progressView.getVisibility() == View.VISIBLE)
                    progressView.hide();

                // Notify the adapter to update.
                if (data.getCount() > 0) {
                    // The cursor is swapped in first because findPosition, and getUri through
                    // onPageSelected, read from it.
                    adapter.swapCursor(data);

                    // Get the position of the current note.
                    int newPosition = adapter.findPosition(noteUri);

                    // findPosition returns -2 when noteUri is null or its note is not in the new
                    // cursor. The pager's current index is then kept, clamped to the last row. For
                    // example, with 4 notes left and index 4 selected, index 3 is shown.
                    if (newPosition < 0) {
                        // The current note has been deleted or we dont have a current note,
                        // select the current position or the last.
                        int lastPosition = pager.getCurrentItem();

                        // The current position need to exists.
                        if (lastPosition >= adapter.getCount()) {
                            lastPosition = adapter.getCount() - 1;
                        }
                        newPosition = lastPosition;
                    }

                    // Notify the change.
                    onPageSelected(newPosition);
                    // Assign the new current item.
                    pager.setCurrentItem(newPosition, false);
                }
                else {
                    // No note, finish the activity.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Reset the current cursor.
        switch (loader.getId()) {
            case 1:
                // After a reset the loader's cursor can no longer be used, so the adapter drops
                // its reference.
                adapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    /**
     * noteUri follows the selected page. The adapter must hold a cursor, and position must be
     * within 0 to getCount() - 1. The subtitle is cleared when the note cannot be queried.
     */
    @Override
    public void onPageSelected(int position) {
        // Get the uri of the current note.
        noteUri = adapter.getUri(position);
        // Query the note to update the subtitle.
        Note note = NotesDbHelper.queryNote(this, noteUri);
        // Show the new note name in the subtitle.
        getSupportActionBar().setSubtitle(((note != null) ? getString(R.string.note_label, note.name)
                                                      : null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the insert editor started from onNewIntent. Its result is handed back
        // to the caller of this activity, which then closes. Codes 2 to 5 (edit, fullscreen,
        // details, shortcut) only reach the superclass.
        switch (requestCode) {
            case 1:
                setResult(resultCode, data);
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the activity content to the given layout.
        setContentView(R.layout.notes);

        // Gets components.
        titleStrip = findViewById(R.id.notesTitleStrip);
        pager = findViewById(R.id.notesPager);
        progressView = findViewById(R.id.progressView);

        // Add the title strip as a listener of the view pager, for adapter changes.
        pager.addOnAdapterChangeListener(titleStrip);
        // Sets the view pager page selected listener to this.
        pager.setOnPageChangeListener(this);
        // Create the view pager adapter.
        adapter = new CursorPagerAdapter(this);
        // Set the pager adapter.
        pager.setAdapter(adapter);
        // Show the progress view, since we load the data asynchronously.
        progressView.setVisibility(View.VISIBLE);

        // Get the current activity intent.
        final Intent intent = getIntent();
        // The intent's action is dispatched only on a fresh start. After recreation the saved
        // noteUri is restored instead, so an insert, edit or delete request is not repeated.
        if (savedInstanceState == null) {
            // View a note.
            onNewIntent(intent);
        }
        else {
            // Get the note uri from the saved instance state.
            noteUri = savedInstanceState.getParcelable("noteUri");
        }

        // Start an asynchronous loader for the cursor data.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu for the notes activity.
        getMenuInflater().inflate(R.menu.notes_menu, menu);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Update the current Intent.
        setIntent(intent);
        // Gets the notes Uri.
        noteUri = intent.getData();
        // Get the action.
        String action = intent.getAction();
        if (action != null) {
            // Dispatch call to action code.
            switch (action) {
                // ACTION_INSERT_OR_EDIT opens the editor only when the note exists. Otherwise
                // control falls through into the ACTION_INSERT case, so no break may be added
                // after this if block.
                case Intent.ACTION_INSERT_OR_EDIT:
                    if (NotesDbHelper.queryNote(this, intent.getData()) != null) {
                        startEditor();
                        break;
                    }
                    // No such note, insert a new one.
                case Intent.ACTION_INSERT:
                    // Build the edit note intent.
                    Intent editIntent = new Intent(getApplicationContext(),
                                                   EditNote.class);
                    // Set the action to Intent.ACTION_INSERT.
                    editIntent.setAction(Intent.ACTION_INSERT);
                    // Start the editIntent activity for result.
                    startActivityForResult(editIntent, 1);
                    break;
                case Intent.ACTION_SEND:
                    showShareDialog();
                    break;
                case Intent.ACTION_EDIT:
                    startEditor();
                    break;
                case Intent.ACTION_DELETE:
                    showDeleteDialog();
                    break;
                // Request code 5 matches the shortcut entry in onOptionsItemSelected. Both pass
                // the current noteUri as data.
                case Intent.ACTION_CREATE_SHORTCUT:
                    // Build the intent.
                    Intent shortcutIntent = new Intent(getApplicationContext(),
                                                       CreateShortcut.class);
                    shortcutIntent.setData(noteUri);
                    // Start an activity for result.
                    startActivityForResult(shortcutIntent, 5);
                    break;
            }
            // Clearing the action on the stored intent keeps the same request from being
            // dispatched again if this intent is handled a second time.
            intent.setAction(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Put the notes uri as the selected item.
        outState.putParcelable("noteUri", noteUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_note_create_shortcut: {
                // Build the intent.
                Intent shortcutIntent = new Intent(getApplicationContext(), CreateShortcut.class);
                shortcutIntent.setData(noteUri);
                // Start an activity for result.
                startActivityForResult(shortcutIntent, 5);
            }
            break;
            case R.id.menu_note_delete:
                // Deletes the current note.
                showDeleteDialog();
                break;
            case R.id.menu_note_details: {
                // Build the edit note details intent.
                Intent detailsIntent = new Intent(getApplicationContext(),
                                                  NoteDetails.class);
                // Set the action to Intent.ACTION_VIEW.
                detailsIntent.setAction(Intent.ACTION_VIEW);
                // Set the data for the intent.
                detailsIntent.setData(noteUri);
                // Start the detailsIntent for getting result from NoteDetails activity.
                startActivityForResult(detailsIntent, 4);
            }
            break;
            case R.id.menu_note_edit:
                startEditor();
                break;
            case R.id.menu_note_fullscreen: {
                // Build the fullscreen note intent.
                Intent fullscreenNoteIntent = new Intent(getApplicationContext(),
                                                         FullscreenNote.class);
                // Set the action to Intent.ACTION_VIEW.
                fullscreenNoteIntent.setAction(Intent.ACTION_VIEW);
                // Set the data for the intent.
                fullscreenNoteIntent.setData(noteUri);
                // Start the fullscreenNoteIntent for getting result from FullscreenNote activity.
                startActivityForResult(fullscreenNoteIntent, 3);
            }
            break;
            case R.id.menu_note_share:
                // Shows the share note dialog.
                showShareDialog();
                break;
        }

        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /** Starts the activity for editing the current note. */
    public final void startEditor() {
        // Build the edit note intent.
        Intent editIntent = new Intent(getApplicationContext(),
                                       EditNote.class);
        // Set the action to Intent.ACTION_EDIT.
        editIntent.setAction(Intent.ACTION_EDIT);
        // Set the data for the intent.
        editIntent.setData(noteUri);
        // Start the editIntent for getting result from EditNote activity.
        startActivityForResult(editIntent, 2);
    }

    /** Shows a dialog for sharing the current note. */
    public final void showShareDialog() {
        // Create the dialog.
        ShareNoteDialog dialog = new ShareNoteDialog();
        // noteUri must be set before this is called, as in showDeleteDialog.
        dialog.setStyle(ShareNoteDialog.STYLE_NORMAL, LocaleManager.instance.getDialogTheme());

        // Get a dialog arguments bundle.
        Bundle args = new Bundle();
        // Save the current noteUri on the bundle arguments.
        args.putString("noteUri", noteUri.toString());
        // Set the dialog arguments.
        dialog.setArguments(args);
        // Show the dialog.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    //// ADAPTERS & DIALOG CLASSES ////

    /** A dialog that asks the user for confirmation to delete a note. */
    public static class DeleteNoteDialog extends AlertDialogFragment
                                         implements DialogInterface.OnClickListener
    {

        // The uri of the current note.
        public Uri noteUri = null;
        // The title of the note to be deleted.
        public String noteTitle = null;

        //// EVENTS ////

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Gets the current activity.
            Activity activity = getActivity();

            // Only the positive button deletes. The negative button has no case and leaves the
            // note in place.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    // Deletes the note.
                    activity.getContentResolver().delete(noteUri, null, null);

                    // Display a message to the user.
                    Toast.makeText(activity.getBaseContext(),
                                   activity.getString(R.string.delete_legend, noteTitle),
                                   Toast.LENGTH_LONG).show();

                    break;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The note must still exist when the dialog is created, because its name is read
            // straight from the query result for the title and the toast. The uri is parsed back
            // from the argument string, and arguments survive recreation.
            super.onCreate(savedInstanceState);

            // Get the current note to delete.
            noteUri = Uri.parse(getArguments().getString("noteUri"));
            // Find the title of the note being removed.
            noteTitle = NotesDbHelper.queryNote(getActivity(), noteUri).name;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Get the view from the base class.
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // Get the delete note dialog title, which includes the note title.
            final String dialogTitle = getString(R.string.delete_label, noteTitle);

            // getDialog() is null when the fragment is not shown as a dialog, so the title is only
            // set when one exists.
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Set the dialog title.
                dialog.setTitle(dialogTitle);
            }

            // Get the delete warning message.
            String deleteMessage = getResources().getString(R.string.delete_message);

            // Sets the message of the dialog.
            setMessage(deleteMessage);
            // Both buttons report to onClick, which tells them apart by the which value.
            setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, this);
            setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, this);

            return view;
        }
    }

    /** A pager adapter containing a listing of notes from a cursor object. */
    public static class CursorPagerAdapter
                        extends com.evratix.widget.ViewPager.ViewPagerAdapter
    {
        // The fragment manager instance for this adapter.
        public final FragmentManager fragmentManager;
        // The current fragment transaction.
        public FragmentTransaction currentTransaction = null;

        // The cursor with the data provided by this adapter.
        public Cursor cursor = null;
        // The index of the _ID column in the cursor.
        public int idColumn = -1;
        // The index of the Name column in the cursor.
        public int nameColumn = -1;

        /** Creates a new instance of this class. */
        public CursorPagerAdapter(FragmentActivity activity) {
            // Get the fragment manager instance from the activity.
            fragmentManager = activity.getSupportFragmentManager();
            // We dont have a cursor data yet. This gets updated automatically later, with
            // swapCursor().
            swapCursor(null);
        }

        /**
         * Finds the position the note having the provided uri, is in this adapter.
         *
         * @param noteUri The uri of the note to be found.
         * @return The found position, or POSITION_NONE.
         */
        public int findPosition(Uri noteUri) {
            // Returns -2 both for a null uri and for a note not in the cursor. Callers treat any
            // negative value as not found. A non-null uri requires a cursor to be set.
            if (noteUri != null) {
                final long id = ContentUris.parseId(noteUri);

                // Prepare for the loop.
                cursor.moveToPosition(-1);

                // Loop on the cursor values searching the target note.
                int position = 0;
                // Rows are visited from the start after moveToPosition(-1), so position equals the
                // cursor row index. The scan is linear in the number of notes.
                while (cursor.moveToNext()) {
                    // Check the current note _ID.
                    if (cursor.getLong(idColumn) == id) {
                        return position;
                    }
                    // Increment the position for the next row.
                    ++position;
                }
            }

            return POSITION_NONE;
        }

        /** Gets the uri associated to the provided position. */
        public Uri getUri(int position) {
            // Move the cursor to the position.
            cursor.moveToPosition(position);
            // Get the associated note id.
            final long noteId = cursor.getLong(idColumn);
            // Create the note uri.
            return ContentUris.withAppendedId(NotesProvider.NotesContract.CONTENT_URI, noteId);
        }

        @Override
        public int getCount() {
            // With no cursor the adapter reports no pages.
            return (cursor != null) ? cursor.getCount() : 0;
        }

        /**
         * A fragment whose note is still listed moves to that note's current row. Otherwise
         * POSITION_NONE from findPosition is returned.
         */
        @Override
        public int getItemPosition(Object object) {
            // Cast the object to a NoteFragment.
            final NoteFragment fragment = (NoteFragment)object;
            // Check if the object has been deleted.
            return findPosition(fragment.getNoteUri());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles come from the Name column of the row at position, or are null before any
            // cursor is loaded.
            if (cursor != null) {
                cursor.moveToPosition(position);
                return cursor.getString(nameColumn);
            }
            return null;
        }

        /**
         * Every page object is a NoteFragment, and its root view identifies the page.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (((NoteFragment)object).getView() == view);
        }

        /** Swaps the current cursor with the provided value. */
        public void swapCursor(Cursor newCursor) {
            // Update the cursor.
            cursor = newCursor;
            // Check if we have a valid cursor.
            if (cursor != null) {
                // Calculate the column indexes.
                idColumn = cursor.getColumnIndex("_id");
                // getColumnIndex gives -1 for an absent column, and both columns are in the loader
                // projection. Observers are notified only for a non-null cursor, so swapping in
                // null keeps the old indexes and sends no change.
                nameColumn = cursor.getColumnIndex("Name");
                // Notify observers that the data set has changed.
                notifyDataSetChanged();
            }
        }

        /** Opens the transaction that the pager's page changes are added to. */
        @Override
        public void startUpdate(ViewGroup container) {
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction();
            }
        }

        /** Adds a page showing the note at the provided position into the pager. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final NoteFragment fragment = new NoteFragment();
            fragment.setNoteUri(getUri(position));
            currentTransaction.add(container.getId(), fragment);
            return fragment;
        }

        /** Commits the page changes added since startUpdate. */
        @Override
        public void finishUpdate(ViewGroup container) {
            if (currentTransaction != null) {
                currentTransaction.commitNowAllowingStateLoss();
                currentTransaction = null;
            }
        }

        /**
         * The removal is only added to currentTransaction. That field starts null and must already
         * be open when the pager destroys a page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cast the object to a fragment.
            final NoteFragment fragment = (NoteFragment)object;
            // Remove the fragment.
            currentTransaction.remove(fragment);
        }
    }

    /** An activity dialog which presents the user with available options for sharing the note. */
    public static class ShareNoteDialog extends AlertDialogFragment
                                        implements DialogInterface.OnClickListener,
                                                   AdapterView.OnItemClickListener
    {

        // The uri of the current note.
        public Uri noteUri = null;

        //// EVENTS ////

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Gets the current activity.
            Activity activity = getActivity();

            // which is a list position from onItemClick. 0 shares the plain text and 1 shares the
            // content converted from Markdown to HTML, so this order must match
            // R.array.share_as_entries. Button ids are negative, so the cancel button matches no
            // case.
            switch (which) {
                case 0:
                case 1:
                    // Current note.
                    final Note note = NotesDbHelper.queryNote(activity, noteUri);
                    // The type of the shared text.
                    final String type;
                    // Text to share.
                    final String text;

                    switch (which) {
                        case 0:
                            type = "text/plain";
                            text = note.content;
                            break;
                        default:
                            type = "text/html";
                            text = new Markdown().convert(note.content);
                            break;
                    }

                    // Build the intent.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // Specify the intent type.
                    sendIntent.setType(type);
                    // Put the share note name as the message subject.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, note.name);
                    // Put the note to the intent extras.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                    // Start the provided activity.
                    activity.startActivity(Intent.createChooser(sendIntent,
                                                                getString(R.string.share_via)));
                    // Dismiss the dialog.
                    dismiss();
                    break;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The uri string set by showShareDialog is parsed back. Arguments survive recreation,
            // so the uri does too.
            super.onCreate(savedInstanceState);

            // Get the current note to share.
            noteUri = Uri.parse(getArguments().getString("noteUri"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Get the view from the base class.
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // Set the Share as title.
            setTitleRes(R.string.share_as);
            // Remove the current message.
            setMessage((CharSequence)null);

            // Prepare choices.
            String[] choices = getResources().getStringArray(R.array.share_as_entries);

            // Gets the current activity.
            Activity activity = getActivity();

            // Get the list view.
            ListView listView = (ListView)LayoutInflater.from(getActivity()).inflate(
                                                            R.layout.fusion__single_choice_listview,
                                                            contentLayout,
                                                            false);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<String>(activity,
                                    R.layout.fusion__select_dialog_singlechoice,
                                    choices));
            listView.setOnItemClickListener(new AlertItemClickListener(this, this));
            // Add the list view.
            contentLayout.addView(listView);

            // Only a cancel button is added. Choosing a list row shares the note and dismisses the
            // dialog.
            setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, this);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is passed as which. Positions are zero or more and never equal the
            // negative DialogInterface button constants.
            onClick(this, position);
        }
    }
}
