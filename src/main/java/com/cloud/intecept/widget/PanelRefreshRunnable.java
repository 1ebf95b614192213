/*
 * Wraps refreshViews in a Runnable, so it can be posted for later instead of called at once.
 */
package com.cloud.intecept.widget;

/**
 * Rebuilds the panel's cells after a new cell has slid in.
 */
final class PanelRefreshRunnable implements Runnable {
    final CloudExpandListPanel panel;

    PanelRefreshRunnable(CloudExpandListPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        panel.refreshViews();
    }
}
