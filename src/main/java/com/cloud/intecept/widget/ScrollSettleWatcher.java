/*
 * Polls scrollY every 100 ms and always sends at least one scrolling report before the end report.
 */
package com.cloud.intecept.widget;

/**
 * Runs after the finger is lifted: reports scrolling every 100 ms while the fling still moves the
 * view, then reports the end once scrollY stays the same.
 */
final class ScrollSettleWatcher implements Runnable {
    final CloudListenerScrollView view;

    ScrollSettleWatcher(CloudListenerScrollView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        int lastY;
        do {
            lastY = view.getScrollY();
            view.handler.sendEmptyMessage(0);
            try {
                // Sleeping blocks, so this must run off the UI thread; an interrupt ends it with
                // no end report.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        } while (lastY != view.getScrollY());
        view.handler.sendEmptyMessage(1);
    }
}
