/*
 * Serves notes from a SQLite Notes table through content URIs for the whole set or for one row by
 * id, with an optional full-text filter on list queries. A note's text can live in a file named by
 * its Storage column instead of in Content. Insert and update write the text to that file and
 * clear Content, and delete removes such files when they sit directly in the app's external files
 * directory. Every query result is wrapped in ExternalContentCursor, which reads the file on
 * demand. Each write notifies observers of the URI so that loaders requery.
 */
package com.evratix.notal.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.notes.db.NotesDbHelper;
import query.ColumnAliases;

import com.evratix.notal.Notal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class NotesProvider extends ContentProvider {

	/**
	 * NOTES matches the list path and NOTE_ID the list path followed by a numeric id, such as
	 * notes/42; getType, query, insert, update and delete all throw for any other URI.
	 */
	public static final UriMatcher URI_MATCHER;

	private static final String AUTHORITY = "com.evratix.notal.providers.notesprovider";

	private static final int NOTES = 1;
	private static final int NOTE_ID = 2;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "notes", NOTES);
		URI_MATCHER.addURI(AUTHORITY, "notes/#", NOTE_ID);
	}

	/**
	 * The column map is applied to every query, so callers may only ask for the names added here.
	 */
	public static final class NotesContract implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");

		public static final ColumnAliases PROJECTION_MAP = new ColumnAliases("Notes");
		static {
			PROJECTION_MAP.addColumn(_ID, BaseColumns._ID);
			PROJECTION_MAP.addColumn("Name", "Name");

			PROJECTION_MAP.addColumn("Storage", "Storage");
			PROJECTION_MAP.addColumn("Content", "Content");
			// Status has no stored column of its own; for rows with a Storage path,
			// ExternalContentCursor answers it with the result of reading the file.
			PROJECTION_MAP.addColumns("Status", "0", null);

			PROJECTION_MAP.addColumn("CreationTime", "CreationTime");
			PROJECTION_MAP.addColumn("WriteTime", "WriteTime");
		}
	}

	// Database helper and its writable database.
	public NotesDbHelper dbHelper = null;
	/**
	 * Opened once in onCreate and used directly by every operation afterwards.
	 */
	public SQLiteDatabase database = null;


	@Override
	public boolean onCreate() {
		dbHelper = new NotesDbHelper(getContext());
		database = dbHelper.getWritableDatabase();

		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case NOTES:
				return "vnd.android.cursor.dir/vnd.evratix.notal.note";

			case NOTE_ID:
				return "vnd.android.cursor.item/vnd.evratix.notal.note";

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		switch (URI_MATCHER.match(uri)) {
			case NOTES:
				// Check filter.
				final String filter = uri.getQueryParameter("filter");

				// A missing or empty filter parameter gives a plain table query.
				if (TextUtils.isEmpty(filter)) {
					// Direct table.
					builder.setTables("Notes");
				}
				else {
					// Search and join cursor with notes table.
					// The match goes through appendWhere, so a caller's selection is joined to it with AND.
					builder.setTables("Notes JOIN Search ON Search._id = Notes._id");
					// The text is wrapped in asterisks and escaped as a SQL string literal: the
					// filter abc becomes Search MATCH '*abc*'.
					builder.appendWhere("Search MATCH " + DatabaseUtils.sqlEscapeString('*' + filter + '*'));
				}

				builder.setProjectionMap(NotesContract.PROJECTION_MAP.aliases);
				break;

			case NOTE_ID:
				builder.setTables("Notes");
				builder.setProjectionMap(NotesContract.PROJECTION_MAP.aliases);
				// The # pattern guarantees the id segment is digits, and it is appended to the
				// WHERE clause as it stands.
				builder.appendWhere(NotesContract._ID + "=" + uri.getLastPathSegment());
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Must load content according to 'Storage' (and then 'Status').
		ArrayList<String> columns = null;

		// A null projection asks for every mapped column, which already includes Storage and
		// Status.
		if (projection != null) {
			columns = new ArrayList<String>();
			columns.addAll(Arrays.asList(projection));

			// The wrapper finds the file path through the Storage column, so Storage is added
			// whenever Content is requested without it; Status is added the same way so the read
			// result can be checked.
			if (columns.contains("Content") && !columns.contains("Storage")) {
				columns.add("Storage");
			}

			if (columns.contains("Content") && !columns.contains("Status")) {
				columns.add("Status");
			}
		}

		final Cursor cursor = builder.query(database,
											columns != null ? columns.toArray(new String[0]) : null,
											selection,
											selectionArgs,
											null,
											null,
											sortOrder,
											null);
		// A loader holding this cursor reloads when notifyChange fires for this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return new ExternalContentCursor(cursor);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (URI_MATCHER.match(uri)) {
			case NOTES:
				// Write external note (if specified) and don't store in field.
				final String storage = values.getAsString("Storage");
				// An external note's text goes to its file and Content is cleared, so the table
				// keeps only the path; a failed write aborts before any row is added.
				if (!TextUtils.isEmpty(storage)) {
					final String content = values.getAsString("Content");

					if (content != null) {
						try {
							writeFile(storage, content);
						}
						catch (Exception e) {
							throw new SQLException("Cannot create external note at " + storage + " for " + uri);
						}

						values.putNull("Content");
					}
				}

				// Automatically watch dates.
				if (!values.containsKey("CreationTime")) {
					// With no CreationTime, both times get the same instant, which the list reads
					// as never modified; a CreationTime given without a WriteTime gets the current
					// time as WriteTime.
					final long now = System.currentTimeMillis();

					values.put("CreationTime", now);
					values.put("WriteTime", now);
				}
				else if (!values.containsKey("WriteTime")) {
					values.put("WriteTime", System.currentTimeMillis());
				}

				// Insert into table.
				final long id = database.insert("Notes", null, values);
				// SQLiteDatabase.insert returns -1 on failure, which leads to the SQLException
				// below.
				if (id > 0) {
					// Get URI and notify.
					final Uri outUri = ContentUris.withAppendedId(NotesContract.CONTENT_URI, id);

					// A loader watching the list URI still hears this, because cursors register
					// for their notification URI together with its descendants.
					getContext().getContentResolver().notifyChange(outUri, null);
					return outUri;
				}

				throw new SQLException("Failed to insert row into " + uri);

			case NOTE_ID:
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final String id;

		switch (URI_MATCHER.match(uri)) {
			case NOTES:
				id = null;
				break;

			case NOTE_ID:
				id = uri.getLastPathSegment();
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Automatically watch dates.
		if (!values.containsKey("WriteTime")) {
			values.put("WriteTime", System.currentTimeMillis());
		}

		if (id != null) {
			// For a single-row URI the id is joined onto any caller selection with AND: Name=? on
			// notes/5 becomes (Name=?) AND _id=5.
			selection = (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "")
							+ NotesContract._ID + "=" + id;
		}

		// Update each row one-by-one, and handle external content if any.
		Cursor cursor = null;
		int count = 0;
		try {
			// Cursor to iterate each row to be updated.
			cursor = query(uri, null, selection, selectionArgs, null);

			// Iterate and apply.
			final int idColumn = cursor.getColumnIndex(NotesContract._ID);

			final int storageColumn = cursor.getColumnIndex("Storage");
			final int contentColumn = cursor.getColumnIndex("Content");

			while (cursor.moveToNext()) {
				final long noteId = cursor.getLong(idColumn);

				// Previous state.
				final ContentValues contentValues = new ContentValues(values);

				// Each row gets its own copy of the values, filled with that row's current Storage
				// and Content when they are absent; if only Storage changes to a new path, the
				// text read from the old file is written to the new one.
				if (!contentValues.containsKey("Storage")) {
					contentValues.put("Storage", cursor.getString(storageColumn));
				}

				if (!contentValues.containsKey("Content")) {
					contentValues.put("Content", cursor.getString(contentColumn));
				}

				// Write external note (if specified) and don't store new content in field.
				final String storage = contentValues.getAsString("Storage");
				if (!TextUtils.isEmpty(storage)) {
					final String content = contentValues.getAsString("Content");

					// No content, as when the old file could not be read, leaves the file as it is.
					if (content != null) {
						try {
							writeFile(storage, content);
						}
						catch (Exception e) {
							throw new SQLException("Cannot update external note at " + storage + " for " + uri);
						}
					}

					// Content is cleared for every external note, even when its text is unchanged,
					// so the column never holds file text.
					contentValues.putNull("Content");
				}

				// Update current row.
				count += database.update("Notes", contentValues, NotesContract._ID + "=" + noteId, null);
			}
		}
		finally {
			// The cursor is closed even when a file write throws, and rows updated before the
			// failure stay updated.
			if (cursor != null) {
				cursor.close();
			}
		}

		// Return result.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final String id;

		switch (URI_MATCHER.match(uri)) {
			case NOTES:
				id = null;
				break;

			case NOTE_ID:
				id = uri.getLastPathSegment();
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (id != null) {
			// Same id merging as in update.
			selection = (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "")
							+ NotesContract._ID + "=" + id;
		}

		// Delete each row one-by-one, and handle external content if any.
		Cursor cursor = null;
		int count = 0;
		try {
			// Cursor to iterate each row to be deleted.
			cursor = query(uri, null, selection, selectionArgs, null);

			// Iterate and delete.
			final int idColumn = cursor.getColumnIndex(NotesContract._ID);
			// Storage is read before the row is deleted, since the path goes away with the row.
			final int storageColumn = cursor.getColumnIndex("Storage");

			while (cursor.moveToNext()) {
				final long noteId = cursor.getLong(idColumn);
				final String storage = cursor.getString(storageColumn);

				// Delete current row and related file.
				count += database.delete("Notes", NotesContract._ID + "=" + noteId, null);

				// Delete external note only when it's within the app data.
				if (!TextUtils.isEmpty(storage) &&
						new File(storage).getParentFile().equals(Notal.getInstance().getExternalFilesDir(null))) {
					// Only files directly inside that directory qualify; a file in a subfolder or
					// elsewhere is kept, while its row is still deleted.
					try {
						new File(storage).delete();
					}
					catch (Exception e) {
						throw new SQLException("Cannot delete external note at " + storage + " for " + uri);
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Return result.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Reads the whole file into a string in chunks of 1024 chars; a missing file raises
	 * FileNotFoundException, which ExternalContentCursor reports apart from other read errors.
	 */
	public static String readFile(String path) throws IOException {
		final File file = new File(path);
		final StringBuilder content = new StringBuilder();

		// Load file.
		final FileReader reader = new FileReader(file);

		final char[] buffer = new char[1024];
		int read = 0;

		try {
			while ((read = reader.read(buffer)) != -1) {
				content.append(buffer, 0, read);
			}
		}
		finally {
			reader.close();
		}

		// Return read content.
		return content.toString();
	}

	/**
	 * Creates missing parent directories, then replaces any existing file with the given text.
	 */
	public static void writeFile(String path, String content) throws IOException {
		final File file = new File(path);
		final File parentDir = file.getParentFile();

		// Make sure the parent directories exist.
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}

		// Save file.
		FileWriter writer = new FileWriter(file);

		try {
			writer.append(content);
			writer.flush();
		}
		finally {
			writer.close();
		}
	}

	/**
	 * Wraps a cursor whose Content column may be kept in an external file named by the Storage column,
	 * and reads that file when required.
	 */
	public static class ExternalContentCursor extends CursorWrapper {

		/**
		 * Indices come from the wrapped cursor and are -1 when its projection lacks that column.
		 */
		public final int storageColumn;

		public final int contentColumn;

		public final int statusColumn;

		/**
		 * True once the current row's file has been tried; every move resets it, so each row reads
		 * its file at most once however often Content and Status are read.
		 */
		public boolean loaded = false;

		public String fileContent = null;

		/**
		 * 0 after a successful read, 1 when the file is missing, 2 for any other read error.
		 */
		public int fileError = 0;

		public ExternalContentCursor(Cursor cursor) {
			super(cursor);

			this.storageColumn = cursor.getColumnIndex("Storage");
			this.contentColumn = cursor.getColumnIndex("Content");
			this.statusColumn = cursor.getColumnIndex("Status");
		}

		// Load the external content of the current note if needed.
		public final void loadExternalContent(String storage) {
			if (!loaded) {
				fileContent = null;
				fileError = 0;

				try {
					fileContent = readFile(storage);
				}
				catch (FileNotFoundException e) {
					fileError = 1;
				}
				catch (IOException e) {
					fileError = 2;
				}
			}

			loaded = true;
		}

		@Override
		public int getInt(int columnIndex) {
			// For an external note, Status is the read result, so a caller can tell a missing file
			// (1) from another failure (2); other rows return the stored value.
			if (columnIndex == statusColumn) {
				final String storage = super.getString(storageColumn);
				if (!TextUtils.isEmpty(storage)) {
					loadExternalContent(storage);
					return fileError;
				}
			}

			return super.getInt(columnIndex);
		}

		@Override
		public String getString(int columnIndex) {
			// For an external note this returns the file text, or null after a failed read.
			if (columnIndex == contentColumn) {
				final String storage = super.getString(storageColumn);

				if (!TextUtils.isEmpty(storage)) {
					loadExternalContent(storage);
					return fileContent;
				}
			}

			return super.getString(columnIndex);
		}

		@Override
		public boolean moveToFirst() {
			// Every move override clears the cache, so the next read of Content or Status loads
			// the new row's file.
			loaded = false;
			return super.moveToFirst();
		}

		@Override
		public boolean moveToLast() {
			loaded = false;
			return super.moveToLast();
		}

		@Override
		public boolean moveToNext() {
			loaded = false;
			return super.moveToNext();
		}

		@Override
		public boolean moveToPrevious() {
			loaded = false;
			return super.moveToPrevious();
		}

		@Override
		public boolean move(int offset) {
			loaded = false;
			return super.move(offset);
		}

		@Override
		public boolean moveToPosition(int position) {
			loaded = false;
			return super.moveToPosition(position);
		}
	}
}
