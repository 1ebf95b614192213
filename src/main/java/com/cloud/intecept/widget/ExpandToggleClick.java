/*
 * The cell's own expanded flag picks the action, and the listener is told after the change, so it
 * sees the new state.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Click on a cell: expands or collapses it, then tells the listener.
 */
final class ExpandToggleClick implements View.OnClickListener {
    final CloudExpandListCell cell;

    ExpandToggleClick(CloudExpandListCell cell) {
        this.cell = cell;
    }

    @Override
    public final void onClick(View view) {
        if (cell.expanded) {
            cell.collapse();
        } else {
            cell.expand();
        }
        if (cell.listener != null) {
            cell.listener.onToggled(cell);
        }
    }
}
