/*
 * Reports the click to the cell's listener as child index 1, or does nothing when the cell has no
 * listener.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Second button of a cell's detail panel: child 1 for the listener.
 */
final class RecordActionClickSecond implements View.OnClickListener {
    final CloudExpandListCell cell;

    RecordActionClickSecond(CloudExpandListCell cell) {
        this.cell = cell;
    }

    @Override
    public final void onClick(View view) {
        if (cell.listener != null) {
            cell.listener.onChildClicked(cell, 1);
        }
    }
}
