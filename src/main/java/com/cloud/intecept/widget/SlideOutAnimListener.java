/*
 * Reports the end of a cell's slide-out animation to the cell's listener; the start and repeat
 * callbacks are left empty.
 */
package com.cloud.intecept.widget;

import android.view.animation.Animation;

/**
 * End of slideOutContent(): calls the listener's onSlideOutEnd.
 */
final class SlideOutAnimListener implements Animation.AnimationListener {
    final CloudExpandListCell cell;

    SlideOutAnimListener(CloudExpandListCell cell) {
        this.cell = cell;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The listener is looked up only at the end, so one removed while the animation ran
        // receives no callback.
        if (cell.listener != null) {
            cell.listener.onSlideOutEnd(cell);
        }
    }
}
