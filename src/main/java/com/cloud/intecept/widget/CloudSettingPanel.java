/*
 * Fills a vertical list with rows from a PanelChildProvider and gives the visible rows grouped
 * backgrounds: top, middle, bottom, or an all-in-one shape when only one row shows. Rows after the
 * first visible one overlap it by a 2 px negative margin. updateSelectionBackground must be called
 * again whenever a row's visibility changes.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cloud.intecept.R;

public class CloudSettingPanel extends LinearLayout {

    private PanelChildProvider childProvider;
    /**
     * Child indices of the first and last visible rows from the last background pass; -1 means
     * none.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;

    public CloudSettingPanel(Context context) {
        this(context, null);
    }

    public CloudSettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 40;
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Appends the provider's rows for this panel; without a provider nothing is added, and each
     * call appends again.
     */
    public final void addChildrenFromProvider() {
        if (childProvider != null) {
            int count = childProvider.getPanelChildCount(this);
            for (int i = 0; i < count; i++) {
                View child = childProvider.getPanelChild(this, i);
                addView(child);
            }
        }
    }

    public final void setChildProvider(PanelChildProvider provider) {
        childProvider = provider;
    }

    public final void updateSelectionBackground() {
        firstVisible = -1;
        lastVisible = -1;
        int count = getChildCount();
        // A lone child gets the all-in-one shape even when hidden; if it is visible, the pass
        // below sets the same result.
        if (count == 1) {
            View child = getChildAt(0);
            child.setBackgroundResource(R.drawable.selector_panel_all);
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                if (firstVisible == -1) {
                    firstVisible = i;
                    // A row that was below another one may be first now: its -2 margin goes.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child
                            .getLayoutParams();
                    params.topMargin = 0;
                    child.setLayoutParams(params);
                    child.setBackgroundResource(R.drawable.selector_panel_top);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child
                            .getLayoutParams();
                    // A -2 top margin pulls each later visible row up 2 px onto the row above.
                    params.topMargin = -2;
                    child.setBackgroundResource(R.drawable.selector_panel_middle);
                    child.setLayoutParams(params);
                }
                lastVisible = i;
            }
        }

        // For example, if rows 0 and 2 of 3 are visible, 0 gets top and 2 gets bottom; if only row
        // 1 is visible, it gets the all-in-one shape. Hidden rows keep their old background and
        // margin.
        if (firstVisible == lastVisible && lastVisible != -1) {
            getChildAt(lastVisible).setBackgroundResource(R.drawable.selector_panel_all);
        } else if (lastVisible != -1) {
            getChildAt(lastVisible).setBackgroundResource(R.drawable.selector_panel_bottom);
        }
    }
}
