/*
 * Hosts preference screens and keeps each preference's summary in step with its value. Each
 * resource added through addPreferencesFromResource reaches setPreferenceScreen. That walks the
 * tree, makes this fragment the change listener of every leaf and runs onPreferenceChange once
 * with the stored value. onPreferenceChange first offers the change to the host, then applies
 * locale and theme changes and writes a summary chosen by preference type.
 */
package ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import support.util.ContextUtils;

import app.core.BaseActivity;
import app.core.LocaleManager;

import com.evratix.notal.R;

import com.evratix.preference.LocalePreference;
import com.evratix.preference.SeekBarPreference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Preferences fragment
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener
{
	/**
	 * Set in onAttach only when the host context implements the listener, and cleared in onDetach;
	 * a true result from it skips all handling here.
	 */
	public Preference.OnPreferenceChangeListener changeListener = null;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		// The host adds the resources through setPreferencesResource and initLocalePreference.
	}

	/**
	 * Adds the preferences of an XML resource to this fragment.
	 */
	public void setPreferencesResource(int preferencesResId)
	{
		addPreferencesFromResource(preferencesResId);
	}

	public void initLocalePreference()
	{
		// The fixed resource is added first so the locale entry exists when it is looked up.
		addPreferencesFromResource(R.xml.fusion__preferences);

		PreferenceManager preferenceManager = getPreferenceManager();
		// The preference XML must hold a "locale" entry of type LocalePreference. If getPreferenceManager() is null or
		// the entry is missing, setLocales fails on null.
		LocalePreference preference = preferenceManager == null ? null : preferenceManager.findPreference("locale");

		String jsonLocalesStr = ContextUtils.getMetaData(this.getContext(), "com.evratix.app.supported_locales");
		String[] locales = null;
		// Missing or empty meta-data, or text that does not parse as a JSON array, leaves locales
		// null.
		if (!TextUtils.isEmpty(jsonLocalesStr)) {
			try {
				JSONArray jsonLocales = new JSONArray(jsonLocalesStr);
				locales = new String[jsonLocales.length()];
				for (int i = 0, len = locales.length; i < len; i++) {
					// Example: a JSON array of two strings yields a two-element array in the same
					// order.
					locales[i] = jsonLocales.optString(i, null);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		preference.setLocales(locales, this.getString(R.string.fusion__locale_default));
		// The current value then goes through onPreferenceChange, the same path a user change
		// takes.
		this.onPreferenceChange(preference, preference.getValue());
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference)
	{
		// Seek bar preferences get their own dialog fragment, with the preference key as its key
		// argument and this fragment as target; other types use the library dialog.
		if (preference instanceof SeekBarPreference) {
			final String key = preference.getKey();
			final SeekBarPreference.SeekBarDialogFragment fragment = new SeekBarPreference.SeekBarDialogFragment();
			final Bundle bundle = new Bundle();
			bundle.putString("key", key);
			fragment.setArguments(bundle);

			final FragmentManager supportFragmentManager = this.getFragmentManager();
			fragment.setTargetFragment(this, 0);
			fragment.show(supportFragmentManager, "prefereceDialogFragment");
		}
		else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.changeListener = null;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if (this.changeListener != null && this.changeListener.onPreferenceChange(preference, newValue)) {
			return true;
		}

		CharSequence content;

		// break only leaves the switch, so "locale" and "theme" still fall through to the summary
		// code below. "show_ads" returns early, and a value not yet stored counts as on, its default.
		switch (preference.getKey()) {
			case "locale":
				// An empty or null value passes null; otherwise the string is parsed. Both locale
				// and theme changes restart the host, which must be a BaseActivity.
				LocaleManager.instance.setLocale(!TextUtils.isEmpty((String)newValue) ? LocalePreference.parseLocale((String)newValue) : null);
				((BaseActivity)this.getActivity()).restart();
				break;
			case "theme":
				LocaleManager.instance.setTheme((String)newValue);
				((BaseActivity)this.getActivity()).restart();
				break;
			case "show_ads":
				preference.setSummary(!Boolean.FALSE.equals(newValue)
					? R.string.fusion__show_ads_on
					: R.string.fusion__show_ads_off);

				return true;
		}

		// With no stored value the summary is cleared, which also keeps the Boolean casts below
		// from failing on null.
		if (newValue == null) {
			preference.setSummary((CharSequence)null);
			return true;
		}

		// LocalePreference is tested before ListPreference because the code treats it as one; an
		// unknown value shows the default-locale label rather than no summary.
		if (preference instanceof LocalePreference) {
			ListPreference listPreference = (ListPreference)preference;
			int prefIndex = listPreference.findIndexOfValue((String)newValue);
			content = prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : this.getString(R.string.fusion__locale_default);
		}
		else if (preference instanceof CheckBoxPreference) {
			final int textResId = (Boolean)newValue ? R.string.fusion__value_yes : R.string.fusion__value_no;
			preference.setSummary(textResId);
			return true;
		}
		else if (preference instanceof EditTextPreference) {
			content = (String)newValue;
		}
		else if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference)preference;
			int prefIndex = listPreference.findIndexOfValue((String)newValue);
			// Example: with values s and l and entries Small and Large, l finds index 1 and shows
			// Large, while x finds -1 and clears the summary.
			content = prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null;
		}
		else if (preference instanceof SwitchPreferenceCompat) {
			final int textResId = (Boolean)newValue ? R.string.fusion__value_on : R.string.fusion__value_off;
			preference.setSummary(textResId);
			return true;
		}
		else {
			// Any other type shows its value's toString; every path returns true so the new value
			// is kept.
			content = newValue.toString();
		}

		preference.setSummary(content);
		return true;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if (context instanceof Preference.OnPreferenceChangeListener) {
			this.changeListener = (Preference.OnPreferenceChangeListener)context;
		}
	}

	public final void bindPreferences(PreferenceGroup group)
	{
		// Groups are walked into and get no listener themselves; only leaf preferences are bound.
		for (int i = 0, prefCount = group.getPreferenceCount(); i < prefCount; i++) {
			Preference preference = group.getPreference(i);

			if (preference instanceof PreferenceGroup) {
				this.bindPreferences((PreferenceGroup)preference);
				continue;
			}

			preference.setOnPreferenceChangeListener(this);
			// The value is read from shared preferences by key, so a value that was never stored
			// arrives as null.
			this.onPreferenceChange(preference, preference.getSharedPreferences().getAll().get(preference.getKey()));
		}
	}

	@Override
	public void setPreferenceScreen(PreferenceScreen preferenceScreen)
	{
		super.setPreferenceScreen(preferenceScreen);

		// initialize preferences: set summary and add listeners
		this.bindPreferences(preferenceScreen);
	}

	@Override
	public void addPreferencesFromResource(int preferencesResId)
	{
		super.addPreferencesFromResource(preferencesResId);
	}
}
