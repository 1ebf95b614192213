/*
 * Shows the switch for the prompt offered after a call from an unknown number. It starts checked
 * when UserSwitches reports the option on, and saves each change under strangerTip.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.view.View;

import com.cloud.intecept.util.UserSwitches;

public class SettingShowTip extends SettingItemSwitch {

    public SettingShowTip(Context context) {
        super(context, null);
        titleView.setText("陌生来电提示");
        subtitleView.setText("陌生号码来电结束后提示标记");
        if (UserSwitches.isStrangerTip(this.context)) {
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
                .edit().putBoolean("strangerTip", isChecked).commit();
    }
}
