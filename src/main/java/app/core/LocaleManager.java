/*
 * Every getter reads the default shared preferences again through getPreferences, so a value
 * written by a setter is seen by the next read without any cached copy. The setters use apply,
 * which updates the values in memory at once. BaseActivity compares getTheme and
 * getEffectiveLocale with the values it was created with, to decide when to recreate a screen. The
 * version and install values come from the app's own PackageInfo.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import com.evratix.notal.R;

import java.util.Locale;

/**
 * The app's settings that outlive a screen: theme, locale, versions seen, donation and ads. Created
 * once by the application as {@link #instance}.
 */
public class LocaleManager {
	/**
	 * Null until the application's onCreate assigns it, so callers rely on the application having
	 * been created first.
	 */
	public static LocaleManager instance = null;

	public final Context context;

	public LocaleManager(Context context) {
		this.context = context;
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isDarkTheme() {
		// No stored value, or any value other than "dark", gives the light theme.
		return "dark".equals(getPreferences().getString("theme", null));
	}

	public int getTheme() {
		return isDarkTheme() ? R.style.Theme_Notal_Dark : R.style.Theme_Notal;
	}

	public int getDialogTheme() {
		return isDarkTheme() ? R.style.Theme_Notal_Dialog_Dark : R.style.Theme_Notal_Dialog;
	}

	public void setTheme(String theme) {
		getPreferences().edit().putString("theme", theme).apply();
	}

	/**
	 * The chosen locale, or null for the system's.
	 */
	public Locale getLocale() {
		String tag = getPreferences().getString("locale", null);
		// An empty tag, which the locale list's default entry stores, means the system locale, as
		// a missing one does.
		return (tag == null || tag.isEmpty()) ? null : Locale.forLanguageTag(tag);
	}

	public void setLocale(Locale locale) {
		// Putting null removes the entry, so getLocale then reads null and falls back to the
		// system locale.
		getPreferences().edit().putString("locale", (locale != null) ? locale.toLanguageTag() : null).apply();
	}

	/**
	 * The locale that resources use: the chosen one, else the system's.
	 */
	public Locale getEffectiveLocale() {
		Locale locale = getLocale();
		// The system resources' configuration is not changed by BaseActivity's update, so this
		// follows the device setting.
		return (locale != null) ? locale : Resources.getSystem().getConfiguration().getLocales().get(0);
	}

	public boolean isFirstLaunch() {
		// True until updateLastVersion has stored a version.
		return !getPreferences().contains("last_version");
	}

	public int getLastVersion() {
		return getPreferences().getInt("last_version", 0);
	}

	public int getCurrentVersion() {
		return getPackageInfo().versionCode;
	}

	public void updateLastVersion() {
		getPreferences().edit().putInt("last_version", getCurrentVersion()).apply();
	}

	public boolean hasDonated() {
		return getPreferences().getBoolean("donated", false);
	}

	public void setDonated() {
		getPreferences().edit().putBoolean("donated", true).apply();
	}

	public boolean canShowAds() {
		return getPreferences().getBoolean("show_ads", true);
	}

	/**
	 * Whole days since the app was first installed.
	 */
	public long getDaysInstalled() {
		// 86400000 ms make a day, and integer division drops the partial day, so 36 hours give 1.
		return (System.currentTimeMillis() - getPackageInfo().firstInstallTime) / 86400000L;
	}

	public final PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail, so a failure becomes an
			// unchecked exception that callers need not catch.
			throw new IllegalStateException(e);
		}
	}
}
