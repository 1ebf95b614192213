/*
 * Maps the stranger card's number, company and description onto the base cell's generic title,
 * value and detail, and builds the card's buttons when initViews is called.
 */
package com.cloud.intecept.widget;

import android.content.Context;

/**
 * A stranger card on RecordExpandCell's rows and buttons: number and company in the first row,
 * description in the second; child 0 adds the number to the contacts, child 1 opens the action
 * sheet that blocks it.
 */
public class StrangerExpandCell extends RecordExpandCell {

    public StrangerExpandCell(Context context) {
        super(context);
    }

    /**
     * The constructor adds no buttons; call this before the buttons are needed.
     */
    public final void initViews() {
        addActionButtons();
    }

    public final void setNumber(String number) {
        setTitle(number);
    }

    public final void setCompany(String company) {
        setValue(company);
    }

    public final void setDescription(String description) {
        setDetail(description);
    }
}
