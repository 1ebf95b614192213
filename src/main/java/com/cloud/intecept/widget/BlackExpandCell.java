/*
 * Specialises the expandable cell with a two-part header: an inflated left block (title and
 * subtitle, its alert text hidden) and a right block with a value label that is weighted to
 * stretch. Text is gray while collapsed and white while expanded, switched through the style hooks
 * the base class calls. addIconColumns appends two equal-width panels to the base detail panel,
 * the second holding a message image with its own click handler.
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

public class BlackExpandCell extends CloudExpandListCell {

    /** 主信息栏 **/
    private TextView titleText;
    private TextView valueText;
    private TextView subtitleText;

    public BlackExpandCell(Context context) {
        this(context, null);
    }

    /**
     * super() already calls the overridden createContentRow and applyCollapsedStyle, so the three
     * TextViews are set before this body runs. They keep those values only because the fields have
     * no initializers; adding "= null" would wipe them after super() returns.
     */
    public BlackExpandCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyGrayTextColor();
    }

    private void applyGrayTextColor() {
        int grayColor = Color.parseColor("#8a8a8a");

        this.titleText.setTextColor(grayColor);
        this.valueText.setTextColor(grayColor);
        this.subtitleText.setTextColor(grayColor);
    }

    /**
     * The base version creates contentArea and adds it to the header, so super must run first.
     * Both layouts are inflated without a parent, so the right block's params are set here, with
     * weight 1.
     */
    @Override
    protected final void createContentRow() {
        super.createContentRow();

        LinearLayout mainInfo = (LinearLayout) inflater.inflate(
                R.layout.black_house_left, null);
        LinearLayout detailInfo = (LinearLayout) inflater.inflate(
                R.layout.black_house_right, null);
        LayoutParams detailParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        detailParams.weight = 1;
        detailInfo.setLayoutParams(detailParams);
        this.contentArea.addView(mainInfo);
        this.contentArea.addView(detailInfo);
        this.titleText = mainInfo.findViewById(R.id.black_left_title);
        TextView alertText = mainInfo.findViewById(R.id.black_left_alertText);
        alertText.setVisibility(View.GONE);
        this.subtitleText = mainInfo.findViewById(R.id.black_left_subtitle);
        this.valueText = detailInfo.findViewById(R.id.black_right_label);
    }

    public final void setTitleText(String title) {
        this.titleText.setText(title);
    }

    /**
     * Both panels share one width-0, weight-1 params object, so they split detailPanel's width
     * equally. The first panel gets no children, and each call appends two more panels.
     */
    public final void addIconColumns() {
        LayoutParams panellayout = new LayoutParams(0,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams linearParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        panellayout.weight = 1;

        LinearLayout phonePanel = new LinearLayout(this.context);
        phonePanel.setLayoutParams(panellayout);

        phonePanel.setGravity(Gravity.CENTER);

        this.detailPanel.addView(phonePanel);
        LinearLayout msgPanel = new LinearLayout(this.context);
        msgPanel.setLayoutParams(panellayout);

        msgPanel.setGravity(Gravity.CENTER);
        ImageView msgImage = new ImageView(this.context);
        msgImage.setLayoutParams(linearParams);
        msgImage.setBackgroundResource(R.drawable.phone_message_btn);
        msgImage.setOnClickListener(new BlackExpandClick(this));
        msgPanel.addView(msgImage);

        this.detailPanel.addView(msgPanel);
    }

    public final void setSubtitleText(String subtitle) {
        this.subtitleText.setText(subtitle);
    }

    /**
     * Runs when the base class shows its expanded look: header background first, then white text.
     */
    @Override
    protected final void applyExpandedStyle() {
        super.applyExpandedStyle();
        this.titleText.setTextColor(Color.WHITE);
        this.valueText.setTextColor(Color.WHITE);
        this.subtitleText.setTextColor(Color.WHITE);
    }

    public final void setValueText(String value) {
        this.valueText.setText(value);
    }

    /**
     * The base class calls this from its constructor and resetState, so the gray text returns
     * together with the collapsed background.
     */
    @Override
    protected final void applyCollapsedStyle() {
        super.applyCollapsedStyle();
        applyGrayTextColor();
    }

}
