/*
 * Builds the row entirely in code, with no layout file: a vertical text column weighted to fill
 * the width, followed by the toggle. Clicks on the row and changes of the toggle both go to
 * abstract hooks, so the row itself stores no setting; persisting it is left to each subclass.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.intecept.util.Switch;

/**
 * Base switch row: title and subtitle on the left, the toggle on the right. Subclasses set the
 * texts and restore the saved state after super(...); every change of the toggle goes to
 * onSwitchChanged together with the anchor.
 */
public abstract class SettingItemSwitch extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    protected Context context;
    protected TextView titleView;
    protected TextView subtitleView;
    protected Switch toggle;
    /** 随开关显示或隐藏的视图，可为空 **/
    protected View anchor;

    public SettingItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in raw pixels, as in SettingItemDetail.
        setPadding(30, 20, 30, 20);
        // A tap anywhere on the row body ends in onItemClick, while changes of the toggle arrive
        // through onCheckedChanged instead.
        setOnClickListener(this);

        // Width 0 with weight 1 gives the texts all the width the toggle does not use.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        LinearLayout container = new LinearLayout(this.context.getApplicationContext());
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(this.context.getApplicationContext());
        titleView.setTextSize(17);
        container.addView(titleView);
        subtitleView = new TextView(this.context.getApplicationContext());
        subtitleView.setTextSize(13);
        container.addView(subtitleView);
        addView(container);

        toggle = new Switch(this.context);
        // The listener is attached before a subclass restores its saved state, so a change event
        // raised by that restore also reaches onSwitchChanged.
        toggle.setOnCheckedChangeListener(this);
        addView(toggle);
    }

    @Override
    public final void onClick(View view) {
        onItemClick();
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // anchor is passed exactly as it stands when the change happens, and it may be null.
        onSwitchChanged(isChecked, anchor);
    }

    /**
     * Runs for taps on the row body; subclasses with nothing to do here leave it empty.
     */
    protected abstract void onItemClick();

    protected abstract void onSwitchChanged(boolean isChecked, View anchor);
}
