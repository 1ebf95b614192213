/*
 * Switch row whose starting state is the "ct" boolean in the shared preferences file, false by
 * default. Checked changes go to CallForwardSwitchListener, so onSwitchChanged stays empty.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

public class SettingCT extends SettingItemSwitch {

    public SettingCT(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText("友好拒接");
        subtitleView.setText("拒接提示已停机");

        SharedPreferences pref = context.getSharedPreferences(
                "com.cloud.intecept_preferences", Context.MODE_PRIVATE);
        if (pref.getBoolean("ct", false)) {
            // Checked before the listener is attached, so restoring the saved state does not fire
            // it.
            toggle.setChecked(true);
        }
        toggle.setOnCheckedChangeListener(new CallForwardSwitchListener(this));
    }

    @Override
    protected final void onItemClick() {
        // nothing to do on click
    }

    @Override
    protected final void onSwitchChanged(boolean isChecked, View anchor) {
        // changes are handled by the toggle's own listener
    }

}
