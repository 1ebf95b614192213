/*
 * Delivers row choices posted by the sheet's click listeners to the sheet's listener.
 */
package com.cloud.intecept.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the chosen row index (msg.what) to the sheet's listener on the UI thread.
 */
final class ActionSheetHandler extends Handler {
    /**
     * Weak, so a queued message does not keep a closed sheet alive; once the sheet is collected,
     * messages are dropped.
     */
    private final WeakReference<ActionSheetLayout> sheetRef;

    ActionSheetHandler(ActionSheetLayout sheet) {
        sheetRef = new WeakReference<>(sheet);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        ActionSheetLayout sheet = sheetRef.get();
        // A null listener drops the message too.
        if (sheet != null && sheet.listener != null) {
            sheet.listener.onActionSelected(msg.what);
        }
    }
}
