/*
 * Shows a share row whose click sends a fixed plain-text recommendation through the system
 * chooser.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.content.Intent;

public class SettingShare extends SettingItemDetail {

    public SettingShare(Context context) {
        super(context, null);
        titleView.setText("分享");
    }

    @Override
    protected final void onItemClick() {
        // Lets the user pick any app that takes plain text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "推荐一款来电拦截应用，推销、诈骗和骚扰电话都能自动拦截！");
        // createChooser makes the picker titled 分享到 appear even when a default app for text is
        // set.
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

}
