/*
 * Forwards a click to the cell's listener as child index 0; when no listener is set, the click is
 * ignored.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * First button of a cell's detail panel: child 0 for the listener.
 */
final class RecordActionClickFirst implements View.OnClickListener {
    final CloudExpandListCell cell;

    RecordActionClickFirst(CloudExpandListCell cell) {
        this.cell = cell;
    }

    @Override
    public final void onClick(View view) {
        if (cell.listener != null) {
            cell.listener.onChildClicked(cell, 0);
        }
    }
}
