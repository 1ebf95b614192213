/*
 * Relays scroll events from the layout's scroll view to the layout's pinning methods. A reset
 * recomputes the viewport height, and every scroll step runs one pinning pass for the direction
 * reported at that moment.
 */
package com.cloud.intecept.widget;

/**
 * Pins and releases row headers as the content scrolls. Finger up (-1): headers leaving the top
 * are pinned there and bottom headers come back into the content. Finger down (-2): the reverse.
 */
final class SettingExpandScrollListener implements ScrollStateListener {
    final CloudSettingExpandLayout layout;

    SettingExpandScrollListener(CloudSettingExpandLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onScrollReset() {
        layout.updateViewportHeight();
    }

    @Override
    public final void onScrolling() {
        // Any direction other than -1 or -2 changes nothing.
        int direction = layout.scrollView.getScrollDirection();
        if (direction == -1) {
            layout.moveFirstContentToTop();
            layout.moveFirstBottomItemToContent();
        } else if (direction == -2) {
            layout.restoreTopItems();
            layout.moveLastContentToBottom();
        }
    }

    @Override
    public final void onScrollEnd() {
        // The end of a scroll gets the same pass as each step, using the direction reported when
        // the scroll stops.
        onScrolling();
    }
}
