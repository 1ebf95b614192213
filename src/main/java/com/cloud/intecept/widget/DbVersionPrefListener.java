/*
 * Refreshes the displayed version on a change to any key in the file, not just dbVersion, by
 * reading it again through DbVersion.
 */
package com.cloud.intecept.widget;

import android.content.SharedPreferences;

import com.cloud.intecept.storage.DbVersion;

/**
 * Shows the stored version again whenever the preference file changes, e.g. after an update.
 */
final class DbVersionPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final SettingDbVersion item;

    DbVersionPrefListener(SettingDbVersion item) {
        this.item = item;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Joining with an empty string turns the int into text; 0 shows when none is stored.
        item.detailView.setText("" + DbVersion.getDbVersion(item.context));
    }
}
