/*
 * Displays a Markdown file named by a file URI in the launching intent, and lets the user import
 * it as a note. onCreate sets up the MarkdownView and then sends the launch intent through
 * onNewIntent, so first launch and later intents load the same way. The file is read only when the
 * URI uses the file scheme and resolves outside the app's own data directory; any other URI shows
 * an error and closes the screen. Link clicks are handed to other apps, and the import menu item
 * stores the file's path in a new note.
 */
package com.evratix.notal.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;
import com.evratix.markdown.widget.MarkdownView;
import com.evratix.notal.R;
import com.evratix.notal.providers.NotesProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ExternalViewer extends BaseActivity implements MarkdownView.OnLinkClickListener {

	public Uri uri;

	public MarkdownView markdownView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_external);

		markdownView = findViewById(R.id.markdownView);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		markdownView.setTextSize(Preferences.getTextSize(preferences));
		markdownView.setOnLinkClickListener(this);

		// Loads the starting intent through the same code that handles intents delivered later.
		this.onNewIntent(this.getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		this.setIntent(intent);

		ActionBar actionBar = getSupportActionBar();
		// A provisional title from the intent's title extra; it is replaced by the file name once
		// the file has loaded.
		actionBar.setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));

		uri = intent.getData();

		// A null URI, another scheme, or a path inside the app data directory all go to the error
		// branch.
		if (uri != null && uri.getScheme().equals("file") && !isInAppDataDir(uri.getPath())) {
			StringBuilder stringBuilder = new StringBuilder();
			try (InputStream fIn = new FileInputStream(uri.getPath());
				BufferedReader reader = new BufferedReader(new InputStreamReader(fIn))) {
				String aDataRow;
				while ((aDataRow = reader.readLine()) != null) {
					// readLine drops line endings, so one '\n' is added back per line and CRLF
					// files come out with LF only. If an IOException stops the read, the lines
					// read so far are still shown.
					stringBuilder.append(aDataRow).append('\n');
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			markdownView.loadMarkdown(stringBuilder);
		} else {
			Toast.makeText(getApplicationContext(), R.string.error_reading_data, Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		actionBar.setTitle(uri.getLastPathSegment());
	}

	/**
	 * Returns true for a null path or when canonicalising fails, so both cases are refused.
	 * Canonical paths resolve ".." and symlinks. The separator suffix stops a sibling such as
	 * dataDir + "X" from counting as inside.
	 */
	private boolean isInAppDataDir(String path) {
		if (path == null) {
			return true;
		}
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	public boolean onLinkClick(String url) {
		// On link click intercept to launch new intent
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		this.startActivity(intent);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.external_viewer_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_import: {
				// The new note gets the file name as its name and the file path as its storage,
				// with empty content, so the note points at the file rather than holding a copy of
				// its text.
				ContentValues values = new ContentValues(2);
				values.put("Name", uri.getLastPathSegment());
				values.put("Storage", uri.getPath());
				values.putNull("Content");

				ContentResolver cr = getContentResolver();
				Uri newUri = cr.insert(NotesProvider.NotesContract.CONTENT_URI, values);

				Intent intent = new Intent(this.getApplicationContext(), Notes.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(newUri);
				// Opens the Notes screen on the inserted note's URI and then closes this viewer.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				this.startActivity(intent);

				this.finish();
			} 
	        break;
		}

		return super.onOptionsItemSelected(item);
	}
}
