package app.notes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.evratix.notal.providers.NotesProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Opens the "Notal" database at version 2 and provides static note helpers that go through the
 * content resolver.
 */
public class NotesDbHelper extends SQLiteOpenHelper {
	/**
	 * Adds a new note to the database with predefined name and content.
	 * 
	 * @param context the context
	 * @param name the note name
	 * @param res the resource id
	 * @return the inserted note uri
	 */
	public static Uri insertNote(Context context, String name, int res) {
		// A failed read does not abort the insert. The note gets whatever text was read before the
		// failure, possibly an empty string.
		String content = readRawResource(context, res);

		ContentValues values = new ContentValues(2);
		values.put("Name", name);
		values.put("Content", content);

		return context.getContentResolver().insert(NotesProvider.NotesContract.CONTENT_URI, values);
	}

	/**
	 * Read the file associated with the provided resource.
	 * 
	 * @param context the context
	 * @param res the raw resource id
	 * @return the content of the file
	 */
	public static String readRawResource(Context context, int res) {
		StringBuilder content = new StringBuilder();

		try {
			InputStream stream = context.getResources().openRawResource(res);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			String line;

			// readLine drops line terminators and each line gets '\n' appended. For example
			// "a\r\nb" becomes "a\nb\n", so non-empty content always ends with a newline.
			while ((line = reader.readLine()) != null) {
				content.append(line);
				content.append('\n');
			}

			stream.close();
			reader.close();
		} catch (IOException e) {
			// The IOException is logged and not rethrown; the caller gets the partial content.
			e.printStackTrace();
		}

		return content.toString();
	}

	/**
	 * Queries the database for a specific note.
	 * 
	 * @param context the context
	 * @param uri the note uri
	 * @return the queried note
	 */
	public static Note queryNote(Context context, Uri uri) {
		Note note = null;

		Cursor cursor = context.getContentResolver().query(
			uri,
			new String[] {
				"Name",
				"Storage",
				"Content",
				"Status",
			},
			null, null, null);

		// Returns null when the cursor is null or has no rows. Only the first row is read.
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				note = new Note();
				note.name = cursor.getString(cursor.getColumnIndex("Name"));
				note.storage = cursor.getString(cursor.getColumnIndex("Storage"));
				note.content = cursor.getString(cursor.getColumnIndex("Content"));
				note.status = cursor.getInt(cursor.getColumnIndex("Status"));
			}

			cursor.close();
		}

		return note;
	}

	public NotesDbHelper(Context context) {
		// Raising this version makes onUpgrade run with the stored older version.
		super(context, "Notal", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All schema statements share one transaction, so a failure leaves no partly created
		// schema.
		db.beginTransaction();

		try {

			// Create the notes table
			db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL, Storage TEXT, Content TEXT, CreationTime INTEGER NOT NULL, WriteTime INTEGER NOT NULL );");

			// Create the search virtual table
			db.execSQL("CREATE VIRTUAL TABLE Search USING FTS3 (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL );");

			// Create necessary triggers
			db.execSQL("CREATE TRIGGER insert_note AFTER INSERT ON Notes BEGIN INSERT INTO Search (_id, Name) VALUES (new._id, new.Name ); SELECT new._id; END");
			// Search rows share _id with Notes. These triggers keep Search names in step when a
			// note is inserted, renamed or deleted.
			db.execSQL("CREATE TRIGGER update_note AFTER UPDATE ON Notes BEGIN UPDATE Search SET Name = new.Name WHERE _id = new._id; END");
			db.execSQL("CREATE TRIGGER delete_note AFTER DELETE ON Notes BEGIN DELETE FROM Search WHERE _id = old._id; END");

			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("Notal", "Upgrading database from version " + oldVersion + " to " + newVersion);

		db.beginTransaction();

		try {
			// Modify the table
			if (oldVersion <= 1) {
				db.execSQL("ALTER TABLE Notes ADD COLUMN Storage TEXT;");
			}

			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
	}
}
