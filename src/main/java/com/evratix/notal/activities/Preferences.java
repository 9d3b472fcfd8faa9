package com.evratix.notal.activities;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import app.navigation.NavigationActivity;
import app.notes.db.Note;

import com.evratix.notal.R;

import ui.SettingsFragment;

public class Preferences extends NavigationActivity implements Preference.OnPreferenceChangeListener
{

    // The settings fragment.
    public SettingsFragment settingsFragment;

    /**
     * Gets the default storage type preference.
     *
     * @param preferences The shared preferences object to be used.
     */
    public static Note.StorageType getDefaultStorage(SharedPreferences preferences) {
        // valueOf needs the stored string to equal an enum constant name exactly, and any other
        // value throws IllegalArgumentException. A missing key yields INTERNAL.
        return Note.StorageType.valueOf(preferences.getString("default_storage",
                                                              Note.StorageType.INTERNAL.toString()));
    }

    /**
     * Gets the text size preference.
     *
     * @param preferences The shared preferences object to be used.
     */
    public static int getTextSize(SharedPreferences preferences) {
        // A missing key yields a text size of 13.
        return preferences.getInt("text_size", 13);
    }

    //// EVENTS ////

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String preferenceSummary;

        switch (preference.getKey()) {
            case "text_size":
                // The new value for this key must be an Integer. The cast unboxes it, and the
                // summary shows the number.
                final int textSize = (int)newValue;
                preferenceSummary = getString(R.string.text_size_summary, textSize);
                break;
            case "external_files_viewer":
                // Ignore a missing value.
                if (newValue == null)
                    return false;
                // A null value was already rejected above, so this unboxing cannot meet null.
                // Returning false there leaves the stored value unchanged.
                final boolean enableExternalViewer = (boolean)newValue;
                // Get the package manager.
                PackageManager pm = getPackageManager();
                // Get the component name.
                ComponentName name = new ComponentName(this, ExternalViewer.class);
                // Set the new value for the component.
                pm.setComponentEnabledSetting(name,
                                              ((enableExternalViewer)
                                                      ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                                  : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
                                              PackageManager.DONT_KILL_APP);
                // Notify the state change.
                if (enableExternalViewer) {
                    Toast.makeText(this, R.string.external_file_viewer_registered_message,
                                   Toast.LENGTH_LONG).show();
                }
                // Set the preference summary.
                preferenceSummary = getString((enableExternalViewer) ? R.string.enabled_value
                                                                     : R.string.disabled_value);
                break;
            default:
                // Returning false means the new value is not stored, so only the two keys above
                // can be changed through this listener.
                return false;
        }

        // Update the preference summary.
        preference.setSummary(preferenceSummary);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the selected item.
        setSelectedItemId(R.id.menu_preferences);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and it is found again by the same "preference" tag.
        if (savedInstanceState == null) {
            // Create the settings fragment.
            this.settingsFragment = new SettingsFragment();

            // Add a transaction to display the fragment.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fusion__content, settingsFragment, "preference");
            // Display the fragment.
            transaction.commit();
        }
        else {
            // Since onPostCreate() is called after this, also need to set this.
            this.settingsFragment = (SettingsFragment)fragmentManager.findFragmentByTag("preference");
        }
    }

    @Override
    public void onPostCreate (Bundle savedInstanceState) {
        // onPostCreate runs after onCreate on both paths, so settingsFragment is set by now. The
        // resource and locale preference are applied on every creation.
        super.onPostCreate(savedInstanceState);

        // We always need to call this every time.
        settingsFragment.setPreferencesResource(R.xml.preferences);
        settingsFragment.initLocalePreference();
    }

}
