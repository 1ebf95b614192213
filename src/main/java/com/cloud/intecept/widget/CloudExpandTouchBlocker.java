/*
 * Returning true claims every touch the panel's buttons leave, so the cell's own click handler
 * never sees taps on empty panel space.
 */
package com.cloud.intecept.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes touches on the detail panel that no button took, so they do not reach the cell.
 */
final class CloudExpandTouchBlocker implements View.OnTouchListener {
    final CloudExpandListCell cell;

    CloudExpandTouchBlocker(CloudExpandListCell cell) {
        this.cell = cell;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
