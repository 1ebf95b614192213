/*
 * Detail row titled with a fixed label that shows the app version from AppSetup. A fallback label
 * shows when the package lookup fails; clicking does nothing.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import com.cloud.intecept.util.AppSetup;

public class SettingAppVersion extends SettingItemDetail {

    public SettingAppVersion(Context context) {
        this(context, null);
    }

    public SettingAppVersion(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText("应用版本");

        String version = null;
        try {
            version = AppSetup.getAppVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            version = "版本未知";
            e.printStackTrace();
        }
        detailView.setText(version);
    }

    @Override
    protected final void onItemClick() {
        // nothing to do on click
    }

}
