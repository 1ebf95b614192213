/*
 * Bridges the settle watcher's messages to the view's listener.
 */
package com.cloud.intecept.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Passes the settle watcher's reports to the listener on the UI thread: 0 still scrolling, 1
 * come to rest.
 */
final class ScrollEventHandler extends Handler {
    /**
     * Weak, so pending messages do not hold a detached view; they are dropped once it is gone or
     * has no listener.
     */
    private final WeakReference<CloudListenerScrollView> viewRef;

    ScrollEventHandler(CloudListenerScrollView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        CloudListenerScrollView view = viewRef.get();
        if (view != null && view.listener != null) {
            // Any what other than 0 counts as the end.
            if (msg.what == 0) {
                view.listener.onScrolling();
            } else {
                view.listener.onScrollEnd();
            }
        }
    }
}
