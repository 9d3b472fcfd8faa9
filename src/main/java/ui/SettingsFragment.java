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

import b.q.f;
import b.q.j;
import b.t.y;

import app.common.Strings;
import app.common.XmlResources;
import app.common.base.BaseActivity;
import app.common.base.LocaleManager;

import com.evratix.preference.LocalePreference;
import com.evratix.preference.SeekBarPreference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Preferences fragment
 */
public class SettingsFragment extends f implements Preference.OnPreferenceChangeListener
{
	public Preference.OnPreferenceChangeListener changeListener = null;

	public void initLocalePreference()
	{
		super.d(XmlResources.fusion__preferences);

		j preferenceManager = this.Z;
		// The preference XML must hold a "locale" entry of type LocalePreference. If Z is null or
		// the entry is missing, setLocales fails on null.
		LocalePreference preference = (LocalePreference)(preferenceManager == null ? null : preferenceManager.a("locale"));

		String jsonLocalesStr = y.a(this.v(), "com.evratix.app.supported_locales");
		String[] locales = null;
		// Missing, empty or unparsable JSON leaves locales null. JSON null entries become null
		// items.
		if (!TextUtils.isEmpty(jsonLocalesStr)) {
			try {
				JSONArray jsonLocales = new JSONArray(jsonLocalesStr);
				locales = new String[jsonLocales.length()];
				for (int i = 0, len = locales.length; i < len; i++) {
					locales[i] = jsonLocales.optString(i, null);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		preference.setLocales(locales, this.a(Strings.fusion__locale_default));
		// This runs the change handler once with the current value.
		this.onPreferenceChange(preference, preference.Q());
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference)
	{
		if (preference instanceof SeekBarPreference) {
			final String key = preference.h();
			final SeekBarPreference.SeekBarDialogFragment fragment = new SeekBarPreference.SeekBarDialogFragment();
			final Bundle bundle = new Bundle();
			bundle.putString("key", key);
			fragment.k(bundle);

			final b.k.a.j supportFragmentManager = this.s_2;
			fragment.a(this, 0);
			fragment.a(supportFragmentManager, "prefereceDialogFragment");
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
		// A host listener gets the first call; returning true skips all built-in handling.
		if (this.changeListener != null && this.changeListener.onPreferenceChange(preference, newValue)) {
			return true;
		}

		CharSequence content;

		// break only leaves the switch, so "locale" and "theme" still fall through to the summary
		// code below. "show_ads" returns early.
		switch (preference.h()) {
			case "locale":
				// An empty value selects the default locale as null.
				LocaleManager.instance.setLocale(!TextUtils.isEmpty((String)newValue) ? LocalePreference.parseLocale((String)newValue) : null);
				((BaseActivity)this.o()).restart();
				break;
			case "theme":
				LocaleManager.instance.setTheme((String)newValue);
				((BaseActivity)this.o()).restart();
				break;
			case "show_ads":
				preference.f(((Boolean)newValue)
					? Strings.fusion__show_ads_on
					: Strings.fusion__show_ads_off);

				return true;
		}

		// A null value, such as no stored value, clears the summary.
		if (newValue == null) {
			preference.a((CharSequence)null);
			return true;
		}

		if (preference instanceof LocalePreference) {
			ListPreference listPreference = (ListPreference)preference;
			int prefIndex = listPreference.d((String)newValue);
			// A locale value not found in the list shows the default-locale label instead of
			// nothing.
			content = prefIndex >= 0 ? listPreference.N()[prefIndex] : this.a(Strings.fusion__locale_default);
		}
		else if (preference instanceof CheckBoxPreference) {
			final int textResId = (Boolean)newValue ? Strings.fusion__value_yes : Strings.fusion__value_no;
			preference.f(textResId);
			return true;
		}
		else if (preference instanceof EditTextPreference) {
			content = (String)newValue;
		}
		else if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference)preference;
			int prefIndex = listPreference.d((String)newValue);
			content = prefIndex >= 0 ? listPreference.N()[prefIndex] : null;
		}
		else if (preference instanceof SwitchPreferenceCompat) {
			final int textResId = (Boolean)newValue ? Strings.fusion__value_on : Strings.fusion__value_off;
			preference.f(textResId);
			return true;
		}
		else {
			content = newValue.toString();
		}

		preference.a(content);
		return true;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The listener is set only when the host implements the interface, and it is cleared in
		// onDetach.
		if (context instanceof Preference.OnPreferenceChangeListener) {
			this.changeListener = (Preference.OnPreferenceChangeListener)context;
		}
	}

	public final void bindPreferences(PreferenceGroup group)
	{
		for (int i = 0, prefCount = group.J(); i < prefCount; i++) {
			Preference preference = group.h(i);

			// Groups are walked recursively; only leaf preferences get the listener and an initial
			// summary.
			if (preference instanceof PreferenceGroup) {
				this.bindPreferences((PreferenceGroup)preference);
				continue;
			}

			preference.a((Preference.OnPreferenceChangeListener)this);
			// A value not yet stored arrives as null and clears the summary.
			this.onPreferenceChange(preference, preference.n().getAll().get(preference.h()));
		}
	}

	@Override
	public void a(PreferenceScreen preferenceScreen)
	{
		super.a(preferenceScreen);

		// initialize preferences: set summary and add listeners
		this.bindPreferences(preferenceScreen);
	}

	@Override
	public void d(int preferencesResId)
	{
		super.d(preferencesResId);
	}
}
