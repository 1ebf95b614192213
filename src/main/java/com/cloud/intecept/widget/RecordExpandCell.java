/*
 * Extends CloudExpandListCell into a card with two inflated content rows holding five text fields,
 * grey while collapsed and white while expanded. It can also add two image buttons to the detail
 * panel. createContentRow creates the text fields, so the setters and colour methods depend on it
 * having run; inflater, contentArea, detailPanel and context come from the base class.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.intecept.R;

public class RecordExpandCell extends CloudExpandListCell {

    private TextView titleView;
    private TextView valueView;
    private TextView detailView;
    private TextView subtitleView;
    private TextView extraView;

    public RecordExpandCell(Context context) {
        this(context, null);
    }

    public RecordExpandCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGrayTextColor();
    }

    /**
     * All five fields are assigned only in createContentRow, so that method must have run before
     * this one.
     */
    private void applyGrayTextColor() {
        // 将文字设置为灰色
        int color = Color.parseColor("#8a8a8a");
        titleView.setTextColor(color);
        extraView.setTextColor(color);
        valueView.setTextColor(color);
        detailView.setTextColor(color);
        subtitleView.setTextColor(color);
    }

    @Override
    protected final void createContentRow() {
        super.createContentRow();
        // Inflated with no parent, so the XML root's layout params are not applied; row 2 gets
        // explicit ones below.
        LinearLayout contentRow1 = (LinearLayout) inflater.inflate(
                R.layout.widget_expand_list_card_content1, null);
        LinearLayout contentRow2 = (LinearLayout) inflater.inflate(
                R.layout.widget_expand_list_card_content2, null);

        LinearLayout.LayoutParams contentRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives row 2 the spare space along contentArea's axis.
        contentRowParams.weight = 1;
        contentRow2.setLayoutParams(contentRowParams);

        contentArea.addView(contentRow1);
        contentArea.addView(contentRow2);

        titleView = contentRow1.findViewById(R.id.expand_list_card_content_title);
        subtitleView = contentRow1.findViewById(R.id.expand_list_card_content_subtitle);
        valueView = contentRow1.findViewById(R.id.expand_list_card_content_value);
        detailView = contentRow2.findViewById(R.id.expand_list_card_content_detail);
        extraView = contentRow2.findViewById(R.id.expand_list_card_content_extra);
        // Made visible here whatever the layout file sets.
        extraView.setVisibility(View.VISIBLE);
    }

    public final void setTitle(String string) {
        titleView.setText(string);
    }

    /**
     * Adds two equal-weight centered image buttons to detailPanel; each one sends its click to a
     * listener built with this cell. Each call adds another pair.
     */
    public final void addActionButtons() {
        // add action buttons
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same params object serves both containers, and weight 1 splits detailPanel evenly
        // between them.
        containerParam.weight = 1;

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(containerParam);
        container.setGravity(Gravity.CENTER);
        ImageView button = new ImageView(context);
        button.setLayoutParams(buttonParam);
        button.setBackgroundResource(R.drawable.item_cloud);
        button.setOnClickListener(new RecordActionClickFirst(this));
        container.addView(button);
        detailPanel.addView(container);

        container = new LinearLayout(context);
        container.setLayoutParams(containerParam);
        container.setGravity(Gravity.CENTER);
        button = new ImageView(context);
        button.setLayoutParams(buttonParam);
        button.setBackgroundResource(R.drawable.item_wechat);
        button.setOnClickListener(new RecordActionClickSecond(this));
        container.addView(button);
        detailPanel.addView(container);
    }

    public final void setSubtitle(String string) {
        subtitleView.setText(string);
    }

    @Override
    protected final void applyExpandedStyle() {
        super.applyExpandedStyle();
        // Runs after the base style, so white wins over any text colour set there.
        titleView.setTextColor(Color.WHITE);
        valueView.setTextColor(Color.WHITE);
        extraView.setTextColor(Color.WHITE);
        detailView.setTextColor(Color.WHITE);
        subtitleView.setTextColor(Color.WHITE);
    }

    public final void setValue(String string) {
        valueView.setText(string);
    }

    @Override
    protected final void applyCollapsedStyle() {
        super.applyCollapsedStyle();
        // Returns the fields to grey after the base collapsed style.
        applyGrayTextColor();
    }

    public final void setDetail(String string) {
        detailView.setText(string);
    }

    public final void setExtra(String string) {
        extraView.setText(string);
    }
}
