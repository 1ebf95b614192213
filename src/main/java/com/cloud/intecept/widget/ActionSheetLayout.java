/*
 * Builds a bottom action sheet in code: a full-size RelativeLayout holds a sheet pinned to its
 * bottom (title, option rows, cancel row) and a translucent overlay. setItems fills optionRows and
 * then hides everything, so the list only appears after show, which reveals the views and slides
 * the sheet up. dismiss notifies the listener and slides the sheet back down by sheetOffset. The
 * shown flag gates show, dismiss, isShown and back-key handling, and both showContents and
 * hideContents walk optionRows, so setItems must run with a non-empty list before show.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.intecept.R;
import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.ViewUtil;

public class ActionSheetLayout extends LinearLayout {

    private Context context;
    /**
     * One slot per label passed to setItems, indexed like that array; the slot of a null label
     * stays null.
     */
    private LinearLayout[] optionRows;
    /** 底部内容区域 **/
    private LinearLayout sheet;
    /**
     * Parent of the option rows; stays GONE until setItems receives a non-empty list.
     */
    private LinearLayout itemsContainer;
    /**
     * 取消容器
     **/
    private LinearLayout cancelContainer;
    private LinearLayout cancelButton;
    private TextView titleView;
    /**
     * 底部区域布局参数
     **/
    private RelativeLayout.LayoutParams sheetParams;
    /**
     * Fills this view and stacks the sheet, the overlay and any view given to addContentView, in
     * that child order.
     */
    private RelativeLayout container;
    private LinearLayout.LayoutParams spacerParams;
    /**
     * One LayoutParams instance shared by itemsContainer, cancelContainer and every label made by
     * createItemRow, so changing it changes all of them.
     */
    private LinearLayout.LayoutParams wrapParams;
    /**
     * Reassigned by every createItemRow call, so it points at the label of the most recently built
     * row.
     */
    private TextView labelView;
    private LinearLayout overlay;
    /**
     * Set by show and cleared by dismiss; a call while already in the requested state does
     * nothing.
     */
    boolean shown = false;
    /**
     * Vertical travel of the sheet animations, read once from ViewUtil.getScreenHeight and never
     * refreshed.
     */
    private int sheetOffset;
    ActionSheetListener listener;
    Handler handler = new ActionSheetHandler(this);

    public ActionSheetLayout(Context context) {
        this(context, null);
    }

    /**
     * Builds the whole tree once. The sheet is added to the container before the overlay, so the
     * overlay draws over it until show brings the sheet to the front.
     */
    public ActionSheetLayout(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        container = new RelativeLayout(this.context
                .getApplicationContext());
        sheetOffset = ViewUtil
                .getScreenHeight(context);
        setOrientation(LinearLayout.VERTICAL);
        sheetParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the sheet to the container's bottom edge; the slide animations move it from and to
        // that spot.
        sheetParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.setLayoutParams(new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        container.setLayoutParams(new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(container);
        spacerParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 70);
        spacerParams.bottomMargin = 10;
        wrapParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // ------------初始化底部区域背景------------
        sheet = new LinearLayout(this.context
                .getApplicationContext());
        ViewUtil.setBackgroundImage(
                this.context.getApplicationContext(), sheet,
                R.drawable.action_sheet_bg);
        // setPadding takes raw pixels, whereas the title margins below are scaled by density.
        sheet.setPadding(0, 60, 0, 10);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setGravity(Gravity.CENTER_HORIZONTAL);
        // ------------初始化标题------------
        LayoutParams titleParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: at density 2.0 the title gets a 10 px bottom and 20 px top margin.
        titleParams.bottomMargin = (int) (5 * ViewUtil
                .getScreenDensity(this.context));
        titleParams.topMargin = (int) (10 * ViewUtil
                .getScreenDensity(this.context));
        titleView = new TextView(this.context
                .getApplicationContext());
        titleView.setLayoutParams(titleParams);
        sheet.addView(titleView);
        // ------------初始化选项-------------
        Logger.log("load custom");
        itemsContainer = new LinearLayout(
                this.context.getApplicationContext());
        itemsContainer.setLayoutParams(wrapParams);
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
        itemsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        itemsContainer.setPadding(20, 30, 20, 10);
        itemsContainer.setVisibility(View.GONE);
        sheet.addView(itemsContainer);
        // -------------初始化取消按钮--------
        Logger.log("load cancel");
        cancelContainer = new LinearLayout(
                this.context.getApplicationContext());
        cancelContainer.setLayoutParams(wrapParams);
        cancelContainer.setOrientation(LinearLayout.VERTICAL);
        cancelContainer.setGravity(Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL);
        cancelContainer.setPadding(20, 20, 20, 10);
        // Icon -1 adds no ImageView and style -1 gives the single-button background and black
        // text; the tabs only space the two characters apart.
        cancelButton = createItemRow("取\t\t消", -1, -1);
        cancelContainer.addView(cancelButton);
        cancelButton
                .setBackgroundResource(R.drawable.single_option_button);
        cancelButton
                .setOnClickListener(new ActionSheetCancelClick(
                        this));
        sheet.addView(cancelContainer);
        container.addView(sheet, sheetParams);
        // --------外部遮罩------------
        overlay = new LinearLayout(
                this.context.getApplicationContext());
        overlay.setLayoutParams(new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // ARGB colour: alpha 0xaa (about 67 % opaque) over black dims whatever lies behind the
        // sheet.
        overlay.setBackgroundColor(Color.parseColor("#aa000000"));
        overlay.setVisibility(View.GONE);
        container.addView(overlay);
        overlay.setOnTouchListener(new ActionSheetTouchBlocker(
                this));
    }

    /**
     * Builds one clickable horizontal row: an optional icon, then a centred label. Style picks the
     * background: 0 top, 1 center, 2 bottom, -1 single; any other value sets none. Blocking
     * descendant focus lets the row, not its children, take focus.
     */
    private LinearLayout createItemRow(String label, int icon,
                                       int style) {
        LinearLayout row = new LinearLayout(
                this.context.getApplicationContext());
        row.setPadding(5, 5, 5, 5);
        LayoutParams rowParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = 15;
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        switch (style) {
            case 0: {
                row.setBackgroundResource(R.drawable.top_option_button);
                break;
            }
            case 1: {
                row.setBackgroundResource(R.drawable.center_option_button);
                break;
            }
            case 2: {
                row.setBackgroundResource(R.drawable.bottom_option_button);
                break;
            }
            case -1: {
                row.setBackgroundResource(R.drawable.single_option_button);
                break;
            }
        }
        LayoutParams iconParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // 30 * density, e.g. 60 px at density 2.0; only applied when an icon is added.
        iconParams.rightMargin = (int) (30 * ViewUtil
                .getScreenDensity(this.context));
        if (icon != -1) {
            ImageView iconView = new ImageView(
                    this.context.getApplicationContext());
            iconView.setLayoutParams(iconParams);
            iconView.setImageResource(icon);
            row.addView(iconView);
        }
        labelView = new TextView(
                this.context.getApplicationContext());
        // Option rows (styles 0 to 2) get white text; only the single style, used by the cancel
        // row, gets black.
        if (style != -1)
            labelView.setTextColor(Color.WHITE);
        else
            labelView.setTextColor(Color.BLACK);
        labelView.setLayoutParams(wrapParams);
        labelView.setGravity(Gravity.CENTER);
        labelView.setText(label);
        row.addView(labelView);
        return row;
    }

    /**
     * Reverse of hideContents; reads optionRows, so setItems must have built it first.
     */
    private void showContents() {
        sheet.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
        itemsContainer.setVisibility(View.VISIBLE);
        cancelContainer.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        for (int i = 0; i < optionRows.length; i++) {
            // A skipped (null) label has no row.
            if (optionRows[i] != null)
                optionRows[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears shown before anything else, so a second call during the animation returns at once.
     * The listener hears onCancel before the animation starts. The sheet slides from 0 to
     * sheetOffset over 500 ms with acceleration, and fillAfter keeps it off-screen afterwards.
     */
    public final void dismiss() {
        if (shown) {
            shown = false;
            if (listener != null) {
                listener.onCancel();
            }
            TranslateAnimation trans = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
                    0.0F, Animation.ABSOLUTE, 0.0F,
                    Animation.ABSOLUTE, sheetOffset);
            trans.setDuration(500L);
            trans.setFillAfter(true);
            trans.setInterpolator(new AccelerateInterpolator());
            trans.setAnimationListener(new ActionSheetAnimListener(
                    this));
            sheet.startAnimation(trans);
            invalidate();
        }
    }

    /**
     * The view joins the container after the sheet and overlay, so it draws above them until show
     * brings those two to the front.
     */
    public final void addContentView(View view) {
        container.addView(view);
    }

    public final void setListener(
            ActionSheetListener listener) {
        this.listener = listener;
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * action sheet 初始化方法
     */
    public final void setItems(String[] strList, int[] iconList) {
        // A null or empty list leaves the previous rows and visibility untouched. iconList is read
        // at the same index as strList, so it needs at least as many entries, and -1 means no
        // icon.
        if ((strList != null) && (strList.length > 0)) {
            // The rows of an earlier list are dropped.
            itemsContainer.removeAllViews();
            itemsContainer.setVisibility(View.VISIBLE);
            int len = strList.length;
            optionRows = new LinearLayout[len];
            for (int i = 0; i < len; i++) {
                String label = strList[i];
                if (label == null)
                    continue;
                int style = 1;
                LinearLayout row = null;
                // ------------------布局划分------------
                if (i == 0) {
                    style = 0;
                    row = createItemRow(label,
                            iconList[i], style);
                } else if (i == len - 1) {
                    style = 2;
                    row = createItemRow(label,
                            iconList[i], style);
                } else {
                    style = 1;
                    row = createItemRow(label,
                            iconList[i], style);
                }
                this.itemsContainer.addView(row);
                optionRows[i] = row;
                // The index passed on is the position in strList, counting skipped null labels.
                row.setOnClickListener(new ActionSheetItemClick(
                        this, i));
            }
            // Hides the whole sheet, including the cancel row, so the new list appears only on the
            // next show.
            hideContents();
        }
    }

    /**
     * Runs only when not shown. The overlay and then the sheet are moved to the front so the sheet
     * sits above the overlay and any added content. The sheet then slides from sheetOffset up to 0
     * over 500 ms, decelerating.
     */
    public final void show() {
        if (!shown) {
            shown = true;
            TranslateAnimation trans = new TranslateAnimation(
                    0.0F, 0.0F, sheetOffset, 0.0F);
            // 将外部遮罩移到最前端
            overlay.bringToFront();
            // 再将sheet 内容移到最前端
            sheet.bringToFront();
            showContents();
            trans.setDuration(500L);
            trans.setFillAfter(true);
            trans
                    .setInterpolator(new DecelerateInterpolator());
            sheet.startAnimation(trans);
            invalidate();
        }
    }

    /**
     * Called at the end of setItems; like showContents it reads optionRows.
     */
    protected final void hideContents() {
        sheet.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
        itemsContainer.setVisibility(View.GONE);
        cancelContainer.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        for (int i = 0; i < optionRows.length; i++) {
            // A skipped (null) label has no row.
            if (optionRows[i] != null)
                optionRows[i].setVisibility(View.GONE);
        }
    }

    public final void recycleSheetBackground() {
        ViewUtil.recycleBackground(sheet);
    }

    /**
     * Reports the flag set by show and dismiss rather than the view's visibility.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    /**
     * Back dismisses only while shown, but true is returned for every key, so all key events
     * reaching this view are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && shown) {
            this.dismiss();
        }
        return true;
    }

}
