/*
 * Fills the base alert dialog with the app name as title, a message built from the app name and
 * installed version name, and an OK button.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.LocaleManager;

import com.evratix.notal.R;

/**
 * About dialog: the app's name and version name, with an OK button.
 */
public class AboutDialogFragment extends AlertDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Reads the installed package, so LocaleManager.instance must have been set by the
		// application.
		String versionName = LocaleManager.instance.getPackageInfo().versionName;

		setTitleRes(R.string.app_name);
		setMessage(getString(R.string.about_message, getString(R.string.app_name), versionName));
		setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);

		return view;
	}
}
