/*
 * Switch row for the do-not-disturb flag in UserSwitches. While the flag is on, it shows the
 * disturb-mode notification and its bound anchor row. Turning it off hides the anchor and cancels
 * a notification, and either change makes the parent panel redraw its grouped backgrounds.
 * bindIgnoreContact supplies the anchor after construction.
 */
package com.cloud.intecept.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cloud.intecept.util.NotificationHelper;
import com.cloud.intecept.util.UserSwitches;

public class SettingDontDisturb extends SettingItemSwitch {

    public SettingDontDisturb(Context context) {
        this(context, null);
    }

    public SettingDontDisturb(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText("免打扰模式");
        subtitleView.setText("拦截所有电话");
        boolean isDisturb = UserSwitches.isDontDisturb(this.context);
        if (isDisturb) {
            toggle.setChecked(true);
            // Guarded because no anchor may be bound yet.
            if (anchor != null) {
                anchor.setVisibility(View.VISIBLE);
            }
            NotificationHelper.showDisturbModeNotification(this.context);
        }
    }

    /**
     * The ignore-contacts row is shown only while do-not-disturb is on.
     */
    public final void bindIgnoreContact(SettingIgnoreContact ignoreContact) {
        anchor = ignoreContact;
    }

    @Override
    protected final void onItemClick() {
        // nothing to do on click
    }

    /**
     * With no anchor passed in, only the flag is saved: no notification change and no background
     * update.
     */
    @Override
    protected final void onSwitchChanged(boolean isChecked, View anchor) {
    	UserSwitches.setDontDisturb(context, isChecked);

        if (anchor != null) {
            if (isChecked) {
                anchor.setVisibility(View.VISIBLE);
                NotificationHelper.showDisturbModeNotification(context);
            } else {
                anchor.setVisibility(View.GONE);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel("LMA", 3);
            }

            // dynamically change the selection background.
            CloudSettingPanel panel = (CloudSettingPanel) getParent();
            if (panel != null) {
                panel.updateSelectionBackground();
            }
        }
    }
}
