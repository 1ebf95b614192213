/*
 * Returning true marks each event as handled, so the overlay swallows down, move and up alike and
 * nothing under it receives them.
 */
package com.cloud.intecept.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch on the dim overlay, so the content below cannot be used while the sheet is
 * open.
 */
final class ActionSheetTouchBlocker implements View.OnTouchListener {
    final ActionSheetLayout sheet;

    ActionSheetTouchBlocker(ActionSheetLayout sheet) {
        this.sheet = sheet;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
