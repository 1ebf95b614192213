/*
 * Forwards a click to the cell's listener as child index 1; with no listener set, the click does
 * nothing.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Button in the second column of a BlackExpandCell: child 1 for the listener.
 */
final class BlackExpandClick implements View.OnClickListener {
    final BlackExpandCell cell;

    BlackExpandClick(BlackExpandCell cell) {
        this.cell = cell;
    }

    @Override
    public final void onClick(View view) {
        if (cell.listener != null) {
            cell.listener.onChildClicked(cell, 1);
        }
    }
}
