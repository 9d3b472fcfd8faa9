package com.evratix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import java.util.Locale;

/**
 * List preference of the app's locales: a default entry (value "") followed by each locale,
 * named in its own language, with its tag as the value.
 */
public class LocalePreference extends ListPreference {
	
	public LocalePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Sets the entries: the default label with the value "", then each locale of the tags. Null
	 * tags give only the default entry.
	 */
	public void setLocales(String[] tags, String defaultLabel) {
		int count = tags == null ? 0 : tags.length;
		CharSequence[] entries = new CharSequence[count + 1];
		CharSequence[] values = new CharSequence[count + 1];
		entries[0] = defaultLabel;
		values[0] = "";
		for (int i = 0; i < count; i++) {
			Locale locale = parseLocale(tags[i]);
			entries[i + 1] = locale.getDisplayName(locale);
			values[i + 1] = tags[i];
		}
		setEntries(entries);
		setEntryValues(values);
	}
	
	/**
	 * Returns the locale of a language tag such as "en" or "pt-BR".
	 */
	public static Locale parseLocale(String tag) {
		return Locale.forLanguageTag(tag);
	}
}
