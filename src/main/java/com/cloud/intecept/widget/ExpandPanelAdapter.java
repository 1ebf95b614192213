/*
 * Supplied by the owner of a CloudExpandListPanel: the panel asks it for views and passes group
 * and child clicks back by index.
 */
package com.cloud.intecept.widget;

import android.view.View;

/**
 * Builds the cells of a CloudExpandListPanel and handles their clicks.
 */
public interface ExpandPanelAdapter {

    /**
     * The view shown while the panel has no items, or null for none.
     */
    View createPanelView(CloudExpandListPanel panel);

    /**
     * A null view asks for a new cell; otherwise the given cell is filled again.
     */
    View getChildView(CloudExpandListPanel panel, View view, int child);

    /**
     * group is the index of the clicked cell.
     */
    void onGroupClick(CloudExpandListPanel panel, int group);

    void onChildClick(CloudExpandListPanel panel, int group, int child);
}
