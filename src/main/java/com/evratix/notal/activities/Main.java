/*
 * Main screen listing notes, with filtering through a search view shown in a support action mode.
 * Clicks on notes and context menu items open the Notes, NoteDetails or CreateShortcut screens
 * with matching actions. Request code 2 marks shortcut flows, whose result goes back to the
 * launcher. The current filter lives in the filter field and survives pause and recreation. On
 * first creation the activity installs welcome notes, shows the changelog after an upgrade, or
 * offers a donation snackbar. A preference listener toggles ads.
 */
package com.evratix.notal.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import app.core.LocaleManager;
import com.common.app.dialog.ChangelogDialog;
import app.navigation.NavigationActivity;
import app.notes.db.NotesDbHelper;

import com.evratix.notal.Notal;
import com.evratix.notal.R;
import com.evratix.notal.fragments.NotesListFragment;
import com.evratix.notal.providers.NotesProvider;
import com.evratix.widget.AdView;
import com.google.android.material.snackbar.Snackbar;

public class Main extends NavigationActivity implements NotesListFragment.NoteClickListener,
    NotesListFragment.NoteContextListener, SearchView.OnQueryTextListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

  public TextView filterQueryView = null;

  public NotesListFragment notesFragment = null;
  public AdView adView = null;
  public SearchView searchView = null;

  public ActionMode.Callback actionModeCallback = null;
  public ActionMode actionMode = null;

  public Animation fadeInAnimation = null;
  public Animation fadeOutAnimation = null;

  /**
   * Current filter text, or null when none is set. It is written by onQueryTextChange, cleared
   * when the action mode ends, and saved under "filter".
   */
  public String filter = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.main);
    this.setSelectedItemId(R.id.menu_main);

    FragmentManager fm = this.getSupportFragmentManager();
    notesFragment = (NotesListFragment) fm.findFragmentById(R.id.notes);
    filterQueryView = findViewById(R.id.filterQuery);
    searchView = (SearchView) this.getLayoutInflater().inflate(R.layout.filter_action_view, null);
    adView = findViewById(R.id.adView);

    notesFragment.setClickListener(this);
    notesFragment.setContextListener(this);

    LayoutInflater li = LayoutInflater.from(getSupportActionBar().getThemedContext());

    // This themed inflation replaces the search view inflated earlier, so the action mode uses the
    // one inflated with the action bar's themed context.
    searchView = (SearchView) li.inflate(R.layout.filter_action_view, null);
    searchView.setOnQueryTextListener(this);

    actionModeCallback = new ActionMode.Callback() {

      @Override
      public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.setCustomView(searchView);
        return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        searchView.requestFocus();
        return true;
      }

      @Override
      public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        return false;
      }

      @Override
      public void onDestroyActionMode(ActionMode actionMode) {
        searchView.clearFocus();
        Main.this.actionMode = null;
        searchView.setQuery(null, false);
        filter = null;
      }
    };

    fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Do nothing
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Do nothing
      }

      // The filter label is hidden only after the fade-out finishes, so it stays visible while the
      // animation runs.
      @Override
      public void onAnimationEnd(Animation animation) {
        filterQueryView.setVisibility(View.GONE);
      }
    });

    SharedPreferences preferences = LocaleManager.instance.getPreferences();
    preferences.registerOnSharedPreferenceChangeListener(this);
    // Called directly once so the ad view's initial state matches the current preferences.
    onSharedPreferenceChanged(preferences, "show_ads");

    // Startup actions and intent handling run only on first creation; on recreation only the
    // filter is restored.
    if (savedInstanceState == null) {
      LocaleManager localeManager = LocaleManager.instance;
      if (localeManager.isFirstLaunch()) {
        // Install default notes
        new WelcomeNotesTask().execute((Void) null);

        localeManager.updateLastVersion();
      }
      else if (localeManager.getLastVersion() < localeManager.getCurrentVersion()) {
        // For a last version below 24, the stored version is updated before sinceVersion is read
        // below.
        if (localeManager.getLastVersion() < 24) {
          localeManager.updateLastVersion();
        }
        Bundle dialogArgs = new Bundle();
        // The dialog arguments use the styleable indices, as strings, as their keys.
        dialogArgs.putInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_changelogResId), R.raw.changelog);
        int sinceVersion = localeManager.getLastVersion();
        dialogArgs.putInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_sinceVersion), sinceVersion);

        ChangelogDialog changelogDialog = new ChangelogDialog();
        changelogDialog.setStyle(ChangelogDialog.STYLE_NO_TITLE, LocaleManager.instance.getTheme());
        changelogDialog.setArguments(new Bundle());
        changelogDialog.getArguments().putAll(dialogArgs);
        changelogDialog.show(fm, "changelog");
      }
      else if (!localeManager.hasDonated()) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.fusion__coordinator), R.string.fusion__donate_legend,
            Snackbar.LENGTH_LONG);
        View.OnClickListener donateListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent donateIntent = new Intent(Main.this, Donate.class);
            donateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Main.this.startActivity(donateIntent);
          }
        };
        snackbar.setAction(R.string.donate, donateListener);
        snackbar.show();
      }
      localeManager.updateLastVersion();
      // Handles any data URI in the launching intent.
      this.onNewIntent(this.getIntent());

    }
    else {
      filter = savedInstanceState.getString("filter");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the listener registration in onCreate.
    LocaleManager.instance.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onCreateNoteContextMenu(NotesListFragment fragment, long id, ContextMenu menu) {
    MenuInflater mainInflater = this.getMenuInflater();
    mainInflater.inflate(R.menu.notes_context_menu, menu);
  }

  public final void startNoteActivity(String action, Uri uri, int requestCode) {
    Intent intent = new Intent(getApplicationContext(), Notes.class);
    intent.setAction(action);
    intent.setData(uri);
    startActivityForResult(intent, requestCode);
  }

  @Override
  public boolean onNoteClicked(NotesListFragment f, long id) {
    // When this activity was started to pick a shortcut (ACTION_CREATE_SHORTCUT), a click opens
    // CreateShortcut with request code 2 so that its result can be passed on. Otherwise the note
    // opens in Notes with a null action.
    Uri noteUri = ContentUris.withAppendedId(NotesProvider.NotesContract.CONTENT_URI, id);
    String action = this.getIntent().getAction();
    if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_CREATE_SHORTCUT)) {
      Intent intent = new Intent(getApplicationContext(), CreateShortcut.class);
      intent.setData(noteUri);
      intent.putExtra("com.evratix.wol.CreteShortcut.extra.FROM_LAUNCHER", true);

      this.startActivityForResult(intent, 2);
    }
    else {
      this.startNoteActivity(null, noteUri, 1);
    }
    return true;
  }

  @Override
  public boolean onNoteContextItemSelected(NotesListFragment fragment, long id, MenuItem item) {
    Uri noteUri = ContentUris.withAppendedId(NotesProvider.NotesContract.CONTENT_URI, id);
    switch (item.getItemId()) {
      case R.id.menu_note_details: {
        Intent i = new Intent(getApplicationContext(), NoteDetails.class);
        i.setAction(Intent.ACTION_VIEW);
        i.setData(noteUri);
        startActivityForResult(i, 1);
        return true;
      }
      case R.id.menu_note_create_shortcut:
        this.startNoteActivity(Intent.ACTION_CREATE_SHORTCUT, noteUri, 2);
        return true;
      case R.id.menu_note_share:
        this.startNoteActivity(Intent.ACTION_SEND, noteUri, 1);
        return true;
      case R.id.menu_note_edit:
        this.startNoteActivity(Intent.ACTION_EDIT, noteUri, 1);
        return true;
      case R.id.menu_note_delete:
        this.startNoteActivity(Intent.ACTION_DELETE, noteUri, 1);
        return true;
    }
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater mainInflater = this.getMenuInflater();
    mainInflater.inflate(R.menu.main_menu, menu);

    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results with request code 2 while this activity serves a shortcut request are passed
    // back to the caller, after which the activity closes. Other results fall through to the
    // superclass.
    if (requestCode == 2) {
      // On shortcut creation send result to launcher
      String action = this.getIntent().getAction();
      if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_CREATE_SHORTCUT)) {
        this.setResult(resultCode, data);
        finish();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    this.setIntent(intent);
    Uri uri = intent.getData();
    if (uri != null) {
      startNoteActivity(intent.getAction(), uri, 1);
      // The data is cleared after forwarding, so the same URI does not reopen the note when the
      // intent is read again later.
      intent.setData(null);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_add:
        // A null URI with ACTION_INSERT asks Notes to create a new note.
        startNoteActivity(Intent.ACTION_INSERT, null, 1);
        return true;
      case R.id.menu_filter:
        return onSearchRequested();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    ActionMode actionMode = this.actionMode;
    if (actionMode != null) {
      // Finishing the action mode runs onDestroyActionMode, which sets filter to null. The value
      // is saved first and put back afterwards.
      String tmpFilter = filter;
      actionMode.finish();
      // Do not lose currently set filter on app resume
      filter = tmpFilter;
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    filter = savedInstanceState.getString("filter");
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reopens the search action mode and restores the filter text kept through onPause or restored
    // state.
    if (!TextUtils.isEmpty(filter)) {
      this.onSearchRequested();
      searchView.setQuery(filter, false);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putCharSequence("filter", filter);
  }

  @Override
  public boolean onSearchRequested() {	
    actionMode = this.startSupportActionMode(actionModeCallback);
    return actionMode != null;
  }

  @Override
  public boolean onQueryTextChange(String query) {
    filter = query;
    // For example, typing "shop" sets the label from notes_filtered with "shop", filters the list,
    // and fades the label in if it was hidden. An empty query shows all notes and fades the label
    // out.
    if (!TextUtils.isEmpty(filter)) {
      filterQueryView.setText(getString(R.string.notes_filtered, filter));
      notesFragment.filterNotes(filter);
      if (filterQueryView.getVisibility() != View.VISIBLE) {
        filterQueryView.setVisibility(View.VISIBLE);
        filterQueryView.startAnimation(fadeInAnimation);
      }
    }
    else {
      filterQueryView.setText(getString(R.string.notes));
      notesFragment.filterNotes(null);
      if (filterQueryView.getVisibility() == View.VISIBLE) {
        filterQueryView.startAnimation(fadeOutAnimation);
      }
    }

    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Submitting changes nothing, because filtering already happens as the text changes.
    return true;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals("show_ads")) {
      LocaleManager localeManager = Notal.getLocaleManager();
      // Ads show only when allowed and the app has been installed more than 7 days: 7 days hides
      // them, 8 shows them.
      adView.setShowAds(localeManager.canShowAds() && localeManager.getDaysInstalled() > 7);
    }
  }

  /**
   * Background operation for slow welcome notes data import.
   */
  public class WelcomeNotesTask extends AsyncTask<Void, Integer, Void> {

    @Override
    public Void doInBackground(Void... params) {
      // Inserts three notes from raw resources off the UI thread; the "~1." to "~3." prefixes are
      // part of the names.
      NotesDbHelper.insertNote(getApplicationContext(), "~1. Welcome", R.raw.welcome);
      NotesDbHelper.insertNote(getApplicationContext(), "~2. Markdown Syntax", R.raw.markdown_syntax);
      NotesDbHelper.insertNote(getApplicationContext(), "~3. Syntax Cheatsheet", R.raw.cheatsheet);

      return null;
    }

  }
}
