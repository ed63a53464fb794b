package com.zalneren.clean2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The ad type and the four bar colours, read by a_fragment through the default shared preferences.
 */
public class settings_activity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
