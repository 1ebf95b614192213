/*
 * Shows the switch that blocks calls with no number. It starts checked when UserSwitches reports
 * the option on, and saves each change under the key noCaller.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.view.View;

import com.cloud.intecept.util.UserSwitches;

public class SettingNoCaller extends SettingItemSwitch {

    public SettingNoCaller(Context context) {
        super(context, null);
        titleView.setText("拦截无主叫");
        subtitleView.setText("拦截不显示号码的来电");
        if (UserSwitches.isNoCaller(this.context)) {
            toggle.setChecked(true);
        }
    }

    @Override
    protected final void onItemClick() {
        // nothing to do on click
    }

    @Override
    protected final void onSwitchChanged(boolean isChecked, View anchor) {
        // UserSwitches only reads this key, so the row writes it into the same file.
        context.getSharedPreferences("com.cloud.user_switches", Context.MODE_PRIVATE)
                .edit().putBoolean("noCaller", isChecked).commit();
    }
}
