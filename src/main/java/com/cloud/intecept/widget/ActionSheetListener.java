package com.cloud.intecept.widget;

/**
 * Callbacks of ActionSheetLayout.
 */
public interface ActionSheetListener {

    /**
     * index is the position of the chosen row, or -1 when the sheet was cancelled.
     */
    void onActionSelected(int index);

    /**
     * Runs on every dismissal.
     */
    void onCancel();
}
