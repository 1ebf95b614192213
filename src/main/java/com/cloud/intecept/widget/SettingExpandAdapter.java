package com.cloud.intecept.widget;

import android.view.View;

/**
 * Content of the CloudSettingExpandLayout rows.
 */
public interface SettingExpandAdapter {

    /**
     * Height of the content view below the row header.
     */
    int getPanelHeight(int row);

    /**
     * The content view below the row header.
     */
    View createListPanel(int row);

    /**
     * The button on the first row header was clicked.
     */
    void onItemClicked();
}
