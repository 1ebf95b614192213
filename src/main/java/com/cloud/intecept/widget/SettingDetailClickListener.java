/*
 * Forwards any click on the row's view to onItemClick, so the item itself decides what the click
 * does.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Click on a detail row: runs the row's own action.
 */
final class SettingDetailClickListener implements View.OnClickListener {
    final SettingItemDetail item;

    SettingDetailClickListener(SettingItemDetail item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        item.onItemClick();
    }
}
