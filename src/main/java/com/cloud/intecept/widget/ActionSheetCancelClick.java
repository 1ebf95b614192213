/*
 * The message is queued before dismiss, so the listener gets -1 after this click returns, through
 * the sheet's handler on its looper.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Cancel row: reports -1 (no choice) and closes the sheet.
 */
final class ActionSheetCancelClick implements View.OnClickListener {
    final ActionSheetLayout sheet;

    ActionSheetCancelClick(ActionSheetLayout sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        sheet.handler.sendEmptyMessage(-1);
        sheet.dismiss();
    }
}
