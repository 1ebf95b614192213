/*
 * Reports the end of a cell's slide-in animation to the cell's listener; the start and repeat
 * callbacks do nothing.
 */
package com.cloud.intecept.widget;

import android.view.animation.Animation;

/**
 * End of slideInContent(): calls the listener's onSlideInEnd.
 */
final class SlideInAnimListener implements Animation.AnimationListener {
    final CloudExpandListCell cell;

    SlideInAnimListener(CloudExpandListCell cell) {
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
        // The listener is read when the animation ends, so if it was cleared during the animation,
        // the end is not reported.
        if (cell.listener != null) {
            cell.listener.onSlideInEnd(cell);
        }
    }
}
