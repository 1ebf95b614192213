/*
 * Animation callback that acts only on the end event.
 */
package com.cloud.intecept.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the detail panel's slide-in in expand(): shows the check icon beside the arrow, which
 * collapse() hides again.
 */
final class ExpandArrowAnimListener implements Animation.AnimationListener {
    final CloudExpandListCell cell;

    ExpandArrowAnimListener(CloudExpandListCell cell) {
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
        // The user may collapse the cell before the slide-in ends; this check keeps the icon
        // hidden in that case.
        if (cell.expanded) {
            cell.checkIcon.setVisibility(View.VISIBLE);
        }
    }
}
