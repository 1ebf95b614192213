/*
 * The listener stays registered and runs before every draw, but the flag is set before buildItems,
 * so later passes skip the build.
 */
package com.cloud.intecept.widget;

import android.view.ViewTreeObserver;

/**
 * Builds the rows before the first draw, once the screen size is known. itemsBuilt keeps it to one
 * build.
 */
final class BuildItemsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final CloudSettingExpandLayout layout;

    BuildItemsPreDrawListener(CloudSettingExpandLayout layout) {
        this.layout = layout;
    }

    @Override
    public final boolean onPreDraw() {
        if (!layout.itemsBuilt) {
            layout.itemsBuilt = true;
            layout.buildItems();
        }
        // true lets the frame go on and draw.
        return true;
    }
}
