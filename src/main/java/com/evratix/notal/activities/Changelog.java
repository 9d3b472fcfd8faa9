/*
 * Shows the bundled changelog raw resource as rendered Markdown in a navigation screen, with the
 * changelog item selected in the menu.
 */
package com.evratix.notal.activities;

import android.os.Bundle;

import app.core.LocaleManager;
import app.navigation.NavigationActivity;
import app.notes.db.NotesDbHelper;

import com.evratix.markdown.widget.MarkdownView;
import com.evratix.notal.R;

/**
 * Navigation screen showing the app's changelog.
 */
public class Changelog extends NavigationActivity {

	public MarkdownView markdownView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.changelog);
		this.setSelectedItemId(R.id.menu_changelog);

		markdownView = findViewById(R.id.markdownView);
		// Set before loading, so the first page already uses this size; setTextSize reloads
		// nothing while no text has been shown.
		markdownView.setTextSize(Preferences.getTextSize(LocaleManager.instance.getPreferences()));
		markdownView.loadMarkdown(NotesDbHelper.readRawResource(this, R.raw.changelog));
	}
}
