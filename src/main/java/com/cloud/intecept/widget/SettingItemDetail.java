/*
 * Abstract base for a clickable horizontal settings row with a title on the left and detail text
 * on the right, each in its own equal-weight container. Subclasses set both texts in their
 * constructors and supply onItemClick; the whole row's click goes to SettingDetailClickListener.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class SettingItemDetail extends LinearLayout {

    protected Context context;
    protected TextView titleView;
    protected TextView detailView;

    public SettingItemDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        // Blocking descendant focus keeps focus and click handling on the row instead of its text
        // views.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        SettingDetailClickListener click = new SettingDetailClickListener(this);
        setOnClickListener(click);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // One params object with weight 1 is shared by both containers and both text views, so the
        // row's width splits evenly.
        params.weight = 1;
        LinearLayout container = new LinearLayout(this.context
                .getApplicationContext());
        container.setLayoutParams(params);
        container.setGravity(Gravity.LEFT);
        // Padding values are raw pixels.
        container.setPadding(30, 25, 0, 25);

        titleView = new TextView(this.context.getApplicationContext());
        titleView.setTextSize(17);
        titleView.setLayoutParams(params);

        container.addView(titleView);
        addView(container);

        container = new LinearLayout(this.context.getApplicationContext());
        container.setLayoutParams(params);
        container.setGravity(Gravity.RIGHT);
        container.setPadding(0, 25, 30, 25);

        detailView = new TextView(this.context.getApplicationContext());
        detailView.setTextSize(17);
        detailView.setGravity(Gravity.RIGHT);
        detailView.setLayoutParams(params);
        container.addView(detailView);

        addView(container);
    }

    /**
     * Subclasses put the row's click action here; rows without one leave it empty.
     */
    protected abstract void onItemClick();
}
