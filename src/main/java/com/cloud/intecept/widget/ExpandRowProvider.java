/*
 * Supplies row counts and row views, by panel index, for the setting pages.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Rows of the CloudSettingPage panels.
 */
public interface ExpandRowProvider {

    /**
     * Number of rows in the panel at index group.
     */
    int getRowCount(int group);

    View getRowView(int group, int child);
}
