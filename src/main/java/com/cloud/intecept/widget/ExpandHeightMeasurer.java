package com.cloud.intecept.widget;

import android.view.ViewTreeObserver;

/**
 * Builds the rows before the first draw, once the screen size is known. expanded keeps it to one
 * build.
 */
final class ExpandHeightMeasurer implements ViewTreeObserver.OnPreDrawListener {
    final CloudSettingExpandLayout layout;

    ExpandHeightMeasurer(CloudSettingExpandLayout layout) {
        this.layout = layout;
    }

    @Override
    public final boolean onPreDraw() {
        if (!layout.expanded) {
            layout.expanded = true;
            layout.buildItems();
        }
        return true;
    }
}
