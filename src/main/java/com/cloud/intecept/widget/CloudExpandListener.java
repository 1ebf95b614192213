package com.cloud.intecept.widget;

/**
 * Callbacks of CloudExpandListCell, implemented by the panel that holds the cells.
 */
public interface CloudExpandListener {

    /**
     * The cell header was clicked and the cell expanded or collapsed.
     */
    void onToggled(CloudExpandListCell cell);

    /**
     * A button of the cell's detail panel was clicked.
     */
    void onChildClicked(CloudExpandListCell cell, int child);

    /**
     * slideOutContent finished.
     */
    void onSlideOutEnd(CloudExpandListCell cell);

    /**
     * slideInContent finished.
     */
    void onSlideInEnd(CloudExpandListCell cell);
}
