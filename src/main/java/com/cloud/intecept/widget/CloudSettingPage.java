/*
 * Builds a vertical page with, for each title, a header text and a CloudSettingPanel, and acts as
 * each panel's child provider. A panel asks the page for its row count and rows; the page finds
 * the panel's slot in panels and forwards the slot index to ExpandRowProvider. setTitles must run
 * first to allocate panels, and setAdapter must run before buildPanels for any rows to appear.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CloudSettingPage extends ScrollView implements PanelChildProvider {

    private LinearLayout container;
    private View[] panels;
    private String[] titles;
    private ExpandRowProvider adapter;
    private Context context;

    public CloudSettingPage(Context context) {
        this(context, null);
    }

    public CloudSettingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        container = new LinearLayout(this.context.getApplicationContext());
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not dp.
        container.setPadding(25, 10, 25, 10);
        this.addView(container);
        setFillViewport(true);
    }

    /**
     * The adapter's getRowCount(i) gives the child count. Returns 0 for a null panel, an
     * unknown panel or no adapter. setTitles must have run so that panels exists.
     */
    @Override
    public final int getPanelChildCount(CloudSettingPanel panel) {
        int childCount = 0;
        int count = 0;
        if (panel != null) {
            count = panels.length;
            for (int i = 0; i < count; i++) {
                if (panels[i].equals(panel)) {
                    if (adapter != null) {
                        childCount = adapter.getRowCount(i);
                    }
                    break;
                }
            }
        }
        return childCount;
    }

    /**
     * Returns adapter.getRowView(slot, index) for the panel's slot, or null when there is no match
     * or no adapter. panels must already exist.
     */
    @Override
    public final View getPanelChild(CloudSettingPanel panel, int index) {
        View rowView = null;
        int count = panels.length;
        for (int i = 0; i < count; i++) {
            // During buildPanels the asking panel is stored in its slot before it asks, so the
            // scan stops there before reaching later slots that are still unset.
            if (panels[i].equals(panel)) {
                if (adapter != null) {
                    rowView = adapter.getRowView(i, index);
                }
                break;
            }
        }
        return rowView;
    }

    public final void buildPanels() {
        int count = titles.length;
        // The headers and panels of an earlier build are dropped.
        container.removeAllViews();

        for (int i = 0; i < count; i++) {
            String title = titles[i];
            LinearLayout panelCtn = new LinearLayout(context.getApplicationContext());
            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Raw-pixel gap between a header and the panel added after it.
            panelParams.bottomMargin = 30;
            panelCtn.setLayoutParams(panelParams);
            panelCtn.setPadding(40, 25, 40, 25);
            TextView tvTitle = new TextView(context.getApplicationContext());
            tvTitle.setTextSize(20);
            tvTitle.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tvTitle.setText(title);
            // An empty title hides the header text, but its container is still added.
            if (title.equals("")) {
                tvTitle.setVisibility(View.GONE);
            }
            panelCtn.addView(tvTitle);
            container.addView(panelCtn);
            CloudSettingPanel panel = new CloudSettingPanel(
                    context.getApplicationContext());
            // The panel is stored before it asks for children, since the provider lookup matches
            // it by this slot.
            panels[i] = panel;
            panel.setChildProvider(this);
            panel.addChildrenFromProvider();
            // Backgrounds are assigned only after the rows exist.
            panel.updateSelectionBackground();
            container.addView(panel);
        }
    }

    public final void setAdapter(ExpandRowProvider provider) {
        adapter = provider;
    }

    public final void setTitles(String[] strings) {
        if (strings != null) {
            titles = strings;
            panels = new View[titles.length];
        }
    }
}
