/*
 * Animation callback for the sheet's exit: only the end event acts, calling hideContents so the
 * views vanish after they have slid out, not before.
 */
package com.cloud.intecept.widget;

import android.view.animation.Animation;

/**
 * End of the slide-out in dismiss(): hides the sheet and the overlay.
 */
final class ActionSheetAnimListener implements Animation.AnimationListener {
    final ActionSheetLayout sheet;

    ActionSheetAnimListener(ActionSheetLayout sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        sheet.hideContents();
    }
}
