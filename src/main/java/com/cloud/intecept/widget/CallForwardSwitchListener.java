/*
 * Writes the switch state straight to the shared preference file on every change; commit blocks
 * until the value is saved.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * Saves the "ct" flag that SettingCT reads.
 */
final class CallForwardSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingCT item;

    CallForwardSwitchListener(SettingCT item) {
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The reader must use the same file and key, or the switch and the setting disagree.
        item.context.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("ct", isChecked).commit();
    }
}
