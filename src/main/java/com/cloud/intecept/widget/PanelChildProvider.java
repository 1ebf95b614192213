/*
 * Gives a CloudSettingPanel its child count and each child view by index.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Children of a CloudSettingPanel.
 */
public interface PanelChildProvider {

    int getPanelChildCount(CloudSettingPanel panel);

    View getPanelChild(CloudSettingPanel panel, int index);
}
