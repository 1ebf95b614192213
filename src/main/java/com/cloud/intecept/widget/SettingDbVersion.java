/*
 * Detail row showing DbVersion's value for this context. It registers a preference-change listener
 * on the shared preferences file so the row can react to later changes.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.cloud.intecept.storage.DbVersion;

public class SettingDbVersion extends SettingItemDetail {
    // SharedPreferences holds its listeners weakly, so the row keeps this one alive.
    private DbVersionPrefListener prefListener;

    public SettingDbVersion(Context context) {
        this(context, null);
    }

    public SettingDbVersion(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText("云拦截系统版本");
        // Concatenation hands setText a String, whatever type getDbVersion returns.
        detailView.setText("" + DbVersion.getDbVersion(context));
        SharedPreferences pref = context.getSharedPreferences(
                "com.cloud.intecept_preferences", Context.MODE_PRIVATE);
        prefListener = new DbVersionPrefListener(this);
        pref.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    protected final void onItemClick() {
        // nothing to do on click
    }

}
