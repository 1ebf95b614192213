package com.cloud.intecept.widget;

/**
 * Callbacks of CloudListenerScrollView.
 */
public interface ScrollStateListener {

    /**
     * Runs at the start of every touch event.
     */
    void onScrollReset();

    /**
     * The content moves; getScrollDirection tells which way.
     */
    void onScrolling();

    /**
     * The scroll has come to rest.
     */
    void onScrollEnd();
}
