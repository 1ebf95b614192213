/*
 * A ScrollView that works out drag direction and top/bottom edge state from touch events and
 * reports to a ScrollStateListener. onScrollReset fires on every touch, onScrolling fires during
 * drags away from both edges, and onScrollEnd fires on cancel. On release a ScrollSettleWatcher
 * goes to a single-thread executor. Direction codes are -3 unknown, -2 finger moving down, -1
 * finger moving up.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 滑动监听的scrollview
 */
public class CloudListenerScrollView extends ScrollView {

    private boolean atTop = true;
    private boolean atBottom = false;
    /**
     * -3 when no earlier Y sample exists, -2 when the finger moved down, -1 when it moved up or
     * held still.
     */
    int scrollDirection = -3;
    ScrollStateListener listener;
    Handler handler = new ScrollEventHandler(this);
    /**
     * 0 means no earlier sample; it is cleared on up and cancel.
     */
    float lastRawY = 0;
    /**
     * One worker thread, so settle watchers run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public CloudListenerScrollView(Context context) {
        this(context, null);
    }

    public CloudListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int getScrollDirection() {
        return scrollDirection;
    }

    public final void setScrollDirection(int direction) {
        this.scrollDirection = direction;
    }

    public final void setListener(ScrollStateListener listener) {
        this.listener = listener;
    }

    public final void settleScroll() {
        executor.execute(new ScrollSettleWatcher(this));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ScrollView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Tracking and real scrolling happen only when the first child is taller than this view.
        // Otherwise the event is consumed without scrolling and true is returned. getChildAt(0)
        // must exist.
        if (listener != null) {
            listener.onScrollReset();
        }
        View view = getChildAt(0);
        if (view.getMeasuredHeight() > this.getMeasuredHeight()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastRawY = ev.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    View child = getChildAt(0);
                    int scrollY = getScrollY();
                    float curY = ev.getRawY();
                    // Example: lastRawY 500 and curY 520 give -2. A down event at raw Y 0 leaves
                    // lastRawY at 0, so the next move reports -3.
                    if (lastRawY != 0) {
                        if (curY > lastRawY) { //down
                            scrollDirection = -2;
                        } else { //up
                            scrollDirection = -1;
                        }
                    } else {
                        scrollDirection = -3;
                    }
                    lastRawY = curY;
                    // Bottom requires an exact match, e.g. child 2000 px, view 800 px, scrollY
                    // 1200.
                    if (child.getMeasuredHeight() == this.getScrollY()
                            + this.getHeight()) {
                        // 到达底部
                        if (!atBottom) {
                            atBottom = true;
                            atTop = false;
                        }
                    } else if (scrollY == 0
                            && child.getMeasuredHeight() >= this
                            .getMeasuredHeight()) { // 到达顶部
                        if (!atTop) {
                            atBottom = false;
                            atTop = true;
                        }
                    } else if (child.getMeasuredHeight() > this
                            .getMeasuredHeight()) { // 在正常滑动

                        atBottom = false;
                        atTop = false;
                        if (listener != null) {
                            listener.onScrolling();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    settleScroll();
                    lastRawY = 0;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    if (listener != null) {
                        listener.onScrollEnd();
                    }
                    lastRawY = 0;
                    break;
                }
            }
            return super.onTouchEvent(ev);
        }
        return true;
    }

}
