package com.cloud.intecept.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.intecept.R;

/**
 * A stranger card on the same two content rows as RecordExpandCell: number and company in the
 * first row, description in the second. Gray text when collapsed, white when expanded.
 */
public class StrangerExpandCell extends CloudExpandListCell {

    private TextView numberView;
    private TextView companyView;
    private TextView descriptionView;

    public StrangerExpandCell(Context context) {
        this(context, null);
    }

    public StrangerExpandCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text views are assigned in createContentRow, which the parent constructor calls.
        applyTextColor(Color.parseColor("#8a8a8a"));
    }

    private void applyTextColor(int color) {
        numberView.setTextColor(color);
        companyView.setTextColor(color);
        descriptionView.setTextColor(color);
    }

    @Override
    protected final void createContentRow() {
        super.createContentRow();
        LinearLayout contentRow1 = (LinearLayout) inflater.inflate(
                R.layout.widget_expand_list_card_content1, null);
        LinearLayout contentRow2 = (LinearLayout) inflater.inflate(
                R.layout.widget_expand_list_card_content2, null);

        LinearLayout.LayoutParams contentRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentRowParams.weight = 1;
        contentRow2.setLayoutParams(contentRowParams);

        contentArea.addView(contentRow1);
        contentArea.addView(contentRow2);

        numberView = (TextView) contentRow1
                .findViewById(R.id.expand_list_card_content_title);
        companyView = (TextView) contentRow1
                .findViewById(R.id.expand_list_card_content_value);
        descriptionView = (TextView) contentRow2
                .findViewById(R.id.expand_list_card_content_detail);
    }

    /**
     * Adds the two buttons of the detail panel: child 0 adds the number to the contacts, child 1
     * opens the action sheet that blocks it.
     */
    public final void initViews() {
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParam.weight = 1;

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(containerParam);
        container.setGravity(Gravity.CENTER);
        ImageView button = new ImageView(context);
        button.setLayoutParams(buttonParam);
        button.setBackgroundResource(android.R.drawable.ic_menu_add);
        button.setOnClickListener(new RecordActionClickFirst(this));
        container.addView(button);
        detailPanel.addView(container);

        container = new LinearLayout(context);
        container.setLayoutParams(containerParam);
        container.setGravity(Gravity.CENTER);
        button = new ImageView(context);
        button.setLayoutParams(buttonParam);
        button.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        button.setOnClickListener(new RecordActionClickSecond(this));
        container.addView(button);
        detailPanel.addView(container);
    }

    public final void setNumber(String number) {
        numberView.setText(number);
    }

    public final void setCompany(String company) {
        companyView.setText(company);
    }

    public final void setDescription(String description) {
        descriptionView.setText(description);
    }

    @Override
    protected final void applyExpandedStyle() {
        super.applyExpandedStyle();
        applyTextColor(Color.WHITE);
    }

    @Override
    protected final void applyCollapsedStyle() {
        super.applyCollapsedStyle();
        applyTextColor(Color.parseColor("#8a8a8a"));
    }
}
