package com.cloud.intecept.widget;

import android.view.animation.Animation;

/**
 * End of slideOutContent(): calls the listener's onExpanded.
 */
final class ExpandAnimListener implements Animation.AnimationListener {
    final CloudExpandListCell cell;

    ExpandAnimListener(CloudExpandListCell cell) {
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
        if (cell.listener != null) {
            cell.listener.onExpanded(cell);
        }
    }
}
