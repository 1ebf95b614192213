/*
 * Each option row gets its own instance holding its position; the index travels as msg.what and
 * reaches onActionSelected after the sheet starts closing.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Option row: reports its index through the sheet's handler and closes the sheet.
 */
final class ActionSheetItemClick implements View.OnClickListener {
    final ActionSheetLayout sheet;
    final int index;

    ActionSheetItemClick(ActionSheetLayout sheet, int index) {
        this.sheet = sheet;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        sheet.handler.sendEmptyMessage(index);
        sheet.dismiss();
    }
}
