/*
 * Settings screen built from the application_preference XML; its one custom step is showing the
 * app's version name as the title of the app_version entry.
 */
package com.tv7.app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.tv7.app.R;
import com.tv7.app.utils.Utils;

public class CastPreference extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.application_preference);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
        // The activity registers itself for preference changes, but its onSharedPreferenceChanged
        // body is empty, so edits cause no extra action here.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The XML must define app_version as an EditTextPreference; a missing key or another
        // preference type would fail at this cast or at setTitle.
        EditTextPreference editTextPreference = (EditTextPreference) findPreference("app_version");
        // R.string.version is a format string filled with the version name returned by Utils.
        String appVersion = getString(R.string.version, Utils.getAppVersionName(this));

        editTextPreference.setTitle(appVersion);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }
}
