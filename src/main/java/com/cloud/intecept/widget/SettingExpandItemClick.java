/*
 * Forwards a click on the row header's button to the layout's adapter through onItemClicked,
 * reading the adapter at click time so one set later still counts.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * The button on a row header. Only the first row shows it, so the index is not needed.
 */
final class SettingExpandItemClick implements View.OnClickListener {
    final CloudSettingExpandLayout layout;

    SettingExpandItemClick(CloudSettingExpandLayout layout, int index) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        // With no adapter set, the click is simply dropped.
        if (layout.adapter != null) {
            layout.adapter.onItemClicked();
        }
    }
}
