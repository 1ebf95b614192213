/*
 * Passing null to onToggled stands for no cell, which tells the panel the click landed outside
 * every cell.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Click on the panel outside any cell: resets the selected cell and clears the selection.
 */
final class ExpandPanelClick implements View.OnClickListener {
    final CloudExpandListPanel panel;

    ExpandPanelClick(CloudExpandListPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        panel.onToggled(null);
    }
}
