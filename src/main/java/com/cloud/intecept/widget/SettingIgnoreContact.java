/*
 * Switch row for the UserSwitches ignore-contact flag. It starts hidden unless do-not-disturb is
 * on, its toggle starts from the saved flag, and each change is written back.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cloud.intecept.util.UserSwitches;

public class SettingIgnoreContact extends SettingItemSwitch {

    public SettingIgnoreContact(Context context) {
        this(context, null);
    }

    public SettingIgnoreContact(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText("忽略通讯录");
        subtitleView.setText("免打扰模式下，允许通讯录号码呼入");

        // Visibility is read only once here; later changes come from SettingDontDisturb when this
        // row is bound as its anchor.
        boolean isDisturb = UserSwitches.isDontDisturb(this.context);
        if (isDisturb) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        boolean isIgnore = UserSwitches.isIgnoreContact(this.context);
        if (isIgnore) {
            toggle.setChecked(true);
        }
    }

    @Override
    protected final void onItemClick() {
        // nothing to do on click
    }

    @Override
    protected final void onSwitchChanged(boolean isChecked, View anchor) {
    	UserSwitches.setIgnoreContact(context, isChecked);
    }

}
