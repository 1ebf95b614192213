/*
 * Tells the layout which pinned row was tapped, judging by the header's parent at click time,
 * since headers move between the top, content and bottom containers while the layout scrolls.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Click on a row header: a row pinned at the top or the bottom brings its content into view.
 * Rows in the scroll area do nothing.
 */
final class SettingExpandRowClick implements View.OnClickListener {
    final CloudSettingExpandLayout layout;

    SettingExpandRowClick(CloudSettingExpandLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        // The parent is compared by identity, so a header in any other container falls through
        // both checks.
        if (view.getParent() == layout.topContainer) {
            layout.onTopItemClicked(view);
        } else if (view.getParent() == layout.bottomContainer) {
            layout.onBottomItemClicked(view);
        }
    }
}
