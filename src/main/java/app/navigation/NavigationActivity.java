/*
 * Base activity that puts a navigation menu into the extra options menu and checks the item whose
 * id is in selectedItemId. It routes each chosen item. Main, changelog, donate and preferences go
 * through startActivityClearTop. Privacy policy and website open a URL with ACTION_VIEW, and
 * version shows an about dialog. The check mark is applied only when the menu is prepared, so
 * setSelectedItemId has to be called before then for it to show.
 */
package app.navigation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evratix.notal.R;
import com.evratix.notal.activities.Changelog;
import com.evratix.notal.activities.Donate;
import com.evratix.notal.activities.Main;
import com.evratix.notal.activities.Preferences;

import app.core.BaseActivity;
import app.core.LocaleManager;
import app.dialog.AboutDialogFragment;

public class NavigationActivity extends BaseActivity {
	/**
	 * Id of the menu item to mark as checked; it stays -1 until setSelectedItemId is called.
	 */
	public int selectedItemId = -1;

	@Override
	public boolean onCreateExtraOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navigation_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareExtraOptionsMenu(Menu menu) {
		// When the id matches an item, it is checked and true is returned without calling the
		// superclass; otherwise the superclass prepares the menu and false is returned.
		MenuItem selectedItem = menu.findItem(selectedItemId);
		if (selectedItem != null) {
			selectedItem.setChecked(true);
			return true;
		}
		super.onPrepareExtraOptionsMenu(menu);
		return false;
	}

	@Override
	public boolean onExtraOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_main:
			startActivityClearTop(Main.class);
			return true;

		case R.id.menu_changelog:
			startActivityClearTop(Changelog.class);
			return true;

		case R.id.menu_donate:
			startActivityClearTop(Donate.class);
			return true;

		case R.id.menu_privacy_policy:
			// The privacy policy URL comes from a string resource formatted with "notal" as its
			// argument.
			String privacyPolicyUrl = getString(R.string.fusion__privacy_policy_url, "notal");
			Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
			startActivity(privacyPolicyIntent);
			return true;

		case R.id.menu_preferences:
			startActivityClearTop(Preferences.class);
			return true;

		case R.id.menu_version:
			AboutDialogFragment aboutDialog = new AboutDialogFragment();
			// The dialog theme is taken from LocaleManager so the about dialog matches the current
			// locale setup.
			aboutDialog.setStyle(AboutDialogFragment.STYLE_NO_TITLE, LocaleManager.instance.getDialogTheme());
			aboutDialog.setArguments(new Bundle());
			aboutDialog.show(getSupportFragmentManager(), "about");
			return true;

		case R.id.menu_website:
			Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
			startActivity(websiteIntent);
			return true;

		default:
			// Unknown items still reach the superclass, but this method reports them as unhandled
			// by returning false.
			super.onExtraOptionsItemSelected(item);
			return false;
		}
	}

	public final void startActivityClearTop(Class<?> activityClass) {
		// Nothing is started when this activity is already an instance of the target class, so
		// selecting menu_main inside a Main does nothing.
		if (!activityClass.isInstance(this)) {
			Intent intent = new Intent(this, activityClass);
			// CLEAR_TOP reuses an existing instance of the target in the task and finishes the
			// activities above it, instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public void setSelectedItemId(int id) {
		this.selectedItemId = id;
	}
}
