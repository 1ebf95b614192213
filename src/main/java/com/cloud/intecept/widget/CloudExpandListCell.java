/*
 * A vertical list cell: a header row 60 * density px tall holding a content area plus an inflated
 * arrow/check layout, and below it an 87 px detail panel hidden until expand. A click anywhere on
 * the cell goes to ExpandToggleClick. expand shows the panel with a slide-and-fade, and collapse
 * hides it again. The constructor calls the overridable createContentRow and applyCollapsedStyle,
 * which is how subclasses add their views and colours. slideInContent and slideOutContent animate
 * the whole cell and report through their listener classes.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cloud.intecept.R;
import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.ViewUtil;

/**
 * 可展开列表中的单元
 */
public class CloudExpandListCell extends LinearLayout {

    /**
     * Shows the right-pointing drawable while collapsed and the down-pointing one while expanded.
     */
    protected ImageView arrowIcon;
    protected ImageView checkIcon;
    /**
     * Fixed at 87 raw pixels; CloudExpandListPanel adds the same 87 when computing the expanded
     * bottom.
     */
    protected LinearLayout detailPanel;

    private float density;

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * 当前cell布局中内容区域布局
     **/
    protected LinearLayout contentArea;
    protected LinearLayout header;
    /**
     * Set by expand and cleared by collapse; CloudExpandListPanel reads it in onToggled.
     */
    protected boolean expanded = false;
    protected CloudExpandListener listener;
    protected int screenHeight;
    /**
     * Read once at construction; it is the horizontal distance of every slide animation here.
     */
    protected int screenWidth;


    /**
     * The header must exist before createContentRow, which adds contentArea to it. contentArea is
     * added before the arrow layout, so it comes first in the row. Overridden hooks run here,
     * before any subclass field initializers.
     */
    public CloudExpandListCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.inflater = LayoutInflater.from(this.context
                .getApplicationContext());
        this.screenHeight = ViewUtil.getScreenHeight(this.context);
        this.screenWidth = ViewUtil.getScreenWidth(this.context);
        this.setLayoutParams(new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.density = ViewUtil.getScreenDensity(this.context);
        this.header = new LinearLayout(
                this.context.getApplicationContext());
        // Same 60 * density as getHeaderHeight, e.g. 120 px at density 2.0; the panel's offset
        // maths relies on the two matching.
        this.header.setLayoutParams(new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (60 * density)));
        this.header.setPadding(30, 0, 30, 0);
        this.header.setOrientation(LinearLayout.HORIZONTAL);
        this.header.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(this.header);
        this.createContentRow();

        RelativeLayout centerPanel = (RelativeLayout) this.inflater
                .inflate(R.layout.arrow_icon, null);
        header.addView(centerPanel);
        // ----右侧状态,图片
        this.arrowIcon = centerPanel.findViewById(R.id.arrow_img);
        this.arrowIcon.setImageResource(R.drawable.detail_right);
        this.checkIcon = centerPanel.findViewById(R.id.arrow_check);
        this.checkIcon.setVisibility(View.GONE);
        this.setOnClickListener(new ExpandToggleClick(this));
        // --------展开panel-----------
        LayoutParams detailParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                87);
        this.detailPanel = new LinearLayout(
                this.context.getApplicationContext());
        this.detailPanel.setLayoutParams(detailParams);
        this.detailPanel.setOrientation(LinearLayout.HORIZONTAL);
        this.detailPanel.setPadding(30, 8, 30, 8);
        // Packs detail-panel children against its right edge.
        this.detailPanel.setGravity(Gravity.RIGHT);
        this.detailPanel.setBackgroundResource(R.drawable.detail_bg);
        this.detailPanel.setVisibility(View.GONE);
        // 下方触控阻拦，避免进行cell之间的触控穿透问题
        this.detailPanel.setOnTouchListener(new CloudExpandTouchBlocker(
                this));
        this.addView(detailPanel);
        applyCollapsedStyle();
    }

    /**
     * Same formula as getHeaderHeight, for callers without a cell instance.
     */
    public static float computeHeaderHeight(Context context) {
        return 60 * ViewUtil.getScreenDensity(context);
    }

    //创建内容先
    protected void createContentRow() {
        // Subclasses call super first and then put their views into contentArea.
        this.contentArea = new LinearLayout(
                this.context.getApplicationContext());
        LayoutParams contentParams = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.weight = 1;
        this.contentArea.setLayoutParams(contentParams);
        this.contentArea.setOrientation(LinearLayout.HORIZONTAL);
        this.contentArea.setGravity(Gravity.CENTER_VERTICAL);
        this.header.addView(contentArea);
    }

    public final void setListener(
            CloudExpandListener listener) {
        this.listener = listener;
    }

    protected void applyExpandedStyle() {
        this.header.setBackgroundResource(R.drawable.detail_top_bg);
    }

    protected void applyCollapsedStyle() {
        this.header.setBackgroundResource(R.drawable.white_background);
    }

    public final float getHeaderHeight() {
        return 60 * density;
    }

    /**
     * Returns early if already expanded, and re-adds the detail panel if it was detached. The
     * panel slides in from -screenWidth to 0 while fading from 0 to 1 over 200 ms.
     * AnimationSet(true) makes both parts use the set's decelerate interpolator.
     */
    protected final void expand() {
        if (expanded) {
            return;

        }
        if (this.detailPanel.getParent() == null) {
            this.addView(this.detailPanel);
        }
        this.arrowIcon.setImageResource(R.drawable.detail_down);
        // 整体布局底色
        applyExpandedStyle();
        Logger.log("设置cell背景");
        this.detailPanel.setVisibility(View.VISIBLE);
        Logger.log("cell可见");
        this.expanded = true;
        // 添加移动动画
        TranslateAnimation trans = new TranslateAnimation(
                Animation.ABSOLUTE, -this.screenWidth,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        trans.setDuration(200L);
        trans.setFillAfter(true);
        // 添加透明动画
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200L);
        alpha.setFillAfter(true);
        // 创建移动和透明动画
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(alpha);
        set.addAnimation(trans);
        set.setAnimationListener(new ExpandArrowAnimListener(this));
        this.detailPanel.startAnimation(set);
        invalidate();
        Logger.log("cell出现动画");
        this.invalidate();
    }

    //重置状态
    protected final void resetState() {
        // collapse leaves the header on the expanded background, so the collapsed style is applied
        // afterwards to finish the reset.
        this.collapse();
        this.applyCollapsedStyle();
    }

    //收起详情模块
    protected final void collapse() {
        // Does nothing unless expanded. The header background set here is the expanded one, which
        // is why callers that want the full collapsed look use resetState.
        if (this.expanded) {
            this.header.setBackgroundResource(R.drawable.detail_top_bg);
            this.detailPanel.setBackgroundResource(R.drawable.detail_bg);
            this.arrowIcon.setImageResource(R.drawable.detail_right);
            this.checkIcon.setVisibility(View.GONE);
            this.detailPanel.setVisibility(View.GONE);
            this.expanded = false;
            this.invalidate();
        }
    }

    /**
     * Moves the whole cell from -screenWidth to 0 while fading it in over 200 ms;
     * CloudExpandListPanel.addItem calls it on a newly inserted cell.
     */
    public final void slideInContent() {
        // -winWidth,0
        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, -this.screenWidth,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        translate.setDuration(200L);
        translate.setFillAfter(true);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(200L);
        alpha.setFillAfter(true);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(alpha);
        as.addAnimation(translate);
        as.setAnimationListener(new SlideInAnimListener(this));
        this.startAnimation(as);
        invalidate();
    }

    /**
     * Moves the whole cell off to the left while fading it out. fillAfter keeps it hidden and
     * off-screen until the cell is actually removed.
     */
    public final void slideOutContent() {
        // 0，-win距离
        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                -this.screenWidth, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translate.setDuration(200L);
        translate.setFillAfter(true);
        translate.setFillBefore(false);
        AlphaAnimation alpha = new AlphaAnimation(
                1.0F, 0.0F);
        alpha.setDuration(200L);
        alpha.setFillAfter(true);
        alpha.setFillBefore(false);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);
        set.addAnimation(translate);
        set.setAnimationListener(new SlideOutAnimListener(
                this));
        this.startAnimation(set);
        invalidate();
    }

}
