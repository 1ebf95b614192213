/*
 * Shows a list of header rows split across three stacked zones: a top strip, a scrolling middle
 * and a bottom strip. Each row's panel from SettingExpandAdapter lives in the middle column.
 * Clicks and scroll-driven calls move headers between the zones while the panels stay put.
 * allItems fixes each row's title index, contentItems tracks which headers sit in the middle and
 * in what order, and itemViews holds the panels. setAdapter and setTitles must come before
 * buildItems, which fills itemViews; both click handlers read that array.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.intecept.R;
import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.ViewUtil;

import java.util.LinkedList;

public class CloudSettingExpandLayout extends RelativeLayout {

	/**
	 * Vertical column inside the scroll view; it holds the middle-zone headers plus every adapter
	 * panel.
	 */
	private LinearLayout contentLayout;
	CloudListenerScrollView scrollView;
	/**
	 * Every header row in build order; indexOf gives a row's title index, used to pick its panel
	 * and its insert position.
	 */
	private LinkedList<View> allItems;
	/**
	 * Headers now in contentLayout, in screen order; the first is the next to leave for the top
	 * strip and the last the next to leave for the bottom.
	 */
	private LinkedList<View> contentItems;
	LinearLayout topContainer;
	LinearLayout bottomContainer;
	private SettingExpandRowClick clickListener;
	private Context context;
	private String[] titles;
	/**
	 * Height budget for the middle zone; buildItems estimates it from the screen, and
	 * updateViewportHeight later replaces it with the scroll view's measured height.
	 */
	int availableHeight;
	/**
	 * Header height: 40 dp in pixels, e.g. 80 px at density 2.
	 */
	private int buttonHeight;
	/**
	 * Running sum of panel and header heights placed in the middle during buildItems; it decides
	 * when rows overflow into the bottom strip.
	 */
	private int contentHeight;
	boolean itemsBuilt = false;
	SettingExpandAdapter adapter;
	/**
	 * Panel per title index, created in buildItems; entries stay null when no adapter is set.
	 */
	private View itemViews[];

	public CloudSettingExpandLayout(Context context) {
		this(context, null);
	}

	public CloudSettingExpandLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		allItems = new LinkedList<>();
		contentItems = new LinkedList<>();
		clickListener = new SettingExpandRowClick(this);

		// top
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topContainer = new LinearLayout(this.context.getApplicationContext());

		// The RelativeLayout BELOW and ABOVE rules for the scroll area refer to these two ids, so
		// the ids must differ.
		topContainer.setId(1001);
		topContainer.setOrientation(LinearLayout.VERTICAL);
		addView(topContainer, topParams);

		bottomContainer = new LinearLayout(this.context.getApplicationContext());
		bottomContainer.setId(1002);
		bottomContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomContainer, bottomParams);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, topContainer.getId());
		contentParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());

		scrollView = new CloudListenerScrollView(
				this.context.getApplicationContext());
		scrollView.setLayoutParams(contentParams);
		scrollView.setFillViewport(true);
		scrollView.setListener(new SettingExpandScrollListener(this));

		contentLayout = new LinearLayout(this.context.getApplicationContext());
		contentLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		scrollView.addView(contentLayout);
		addView(scrollView, contentParams);
	}

	/**
	 * Inserts the header at child position index in contentLayout and puts it first in
	 * contentItems, because top rows return from the strip's end.
	 */
	private void moveTopItemToContent(View child, int index) {
		if (child == null || index < 0) {
			return;
		}

		topContainer.removeView(child);
		contentLayout.addView(child, index);
		contentItems.addFirst(child);
		contentLayout.invalidate();
		topContainer.invalidate();
		// Reads the scroll view's height from the last measure pass; the new arrangement is
		// measured later.
		updateViewportHeight();
	}

	private void moveBottomItemToContent(View child, int index) {
		if (child == null || index < 0) {
			return;
		}

		// The child position is the number of middle headers plus the title index; e.g. 3 headers
		// and title index 5 gives position 8. The row then goes to the end of contentItems.
		int pos = contentItems.size();
		bottomContainer.removeView(child);
		contentLayout.addView(child, pos + index);
		contentItems.add(child);
		contentLayout.invalidate();
		bottomContainer.invalidate();
		updateViewportHeight();
	}

	public final int getTitleCount() {
		return titles.length;
	}

	/**
	 * Sends every top row below the clicked one back into the middle, then scrolls to the summed
	 * measured heights of the panels before the clicked row's strip position, minus 5 px. For
	 * example, panels of 300 and 200 before position 2 scroll to 495.
	 */
	protected final void onTopItemClicked(View item) {

		scrollView.setScrollDirection(-2);

		int totalTopItems = topContainer.getChildCount();
		int index = topContainer.indexOfChild(item);
		// Nothing moves when the row is last in the strip or not in it.
		if (index >= 0 && index != totalTopItems - 1) {
			// move items to content.
			for (int i = totalTopItems - 1; i > index; i--) {
				View child = topContainer.getChildAt(i);
				int allIndex = allItems.indexOf(child);
				if (allIndex >= 0) {
					moveTopItemToContent(child, allIndex);
				}
			}

			int topheight = 0;
			if (index > 0) {
				for (int i = 0; i < index; i++) {
					topheight += itemViews[i].getMeasuredHeight();
				}
			}
			scrollView.smoothScrollTo(0, topheight - 5);
		}
	}

	public final void setAdapter(SettingExpandAdapter expandadapter) {
		adapter = expandadapter;
	}

	public final void setTitles(String[] strings) {
		titles = strings;
		// Each call registers one more pre-draw listener.
		getViewTreeObserver().addOnPreDrawListener(new BuildItemsPreDrawListener(this));
		buttonHeight = (int) (40f * ViewUtil.getScreenDensity(context));
	}

	public final void buildItems() {
		if (titles != null) {
			float density = ViewUtil.getScreenDensity(context);
			float screenHeight = ViewUtil.getScreenHeight(context);
			int count = titles.length;
			// Screen height minus one header per title, one more 40 dp and 72 dp; e.g. 1280 px,
			// density 2 and 5 titles give 1280 - 400 - 80 - 144 = 656.
			availableHeight = (int) (screenHeight - count * density
					* 40f - 40f * density - 72f * density);
			itemViews = new View[count];
			for (int i = 0; i < count; i++) {
				LinearLayout rowView = (LinearLayout) LayoutInflater.from(
						context.getApplicationContext()).inflate(
						R.layout.widget_expand_row, null);
				TextView tvTitle = rowView.findViewById(R.id.expand_row_title);
				tvTitle.setText(titles[i]);
				rowView.setOnClickListener(clickListener);
				ImageView indicator = rowView.findViewById(R.id.expand_row_indicator);
				LinearLayout container = rowView.findViewById(R.id.expand_row_detail);
				// The detail container's click carries the title index i.
				container.setOnClickListener(new SettingExpandItemClick(this,
						i));
				// Only the first row shows its indicator and detail container.
				if (i != 0) {
					indicator.setVisibility(View.GONE);
					container.setVisibility(View.GONE);
				}

				// Row 0 always goes to the top strip. Later rows fill the middle while the running
				// height plus one header stays under the budget; the rest go to the bottom strip.
				if (i == 0) {
					topContainer.addView(rowView);
					availableHeight -= buttonHeight;
					if (adapter != null) {
						contentHeight += adapter.getPanelHeight(0);
					}
				} else if (contentHeight + buttonHeight < availableHeight) {
					contentLayout.addView(rowView);
					contentItems.add(rowView);
					contentHeight += buttonHeight;
					if (adapter != null) {
						contentHeight += adapter.getPanelHeight(i);
					}
				} else {
					bottomContainer.addView(rowView);
					availableHeight -= buttonHeight;
				}

				allItems.add(rowView);
				// Every panel goes into contentLayout, even for rows parked in a strip, so only
				// headers ever move between zones.
				if (adapter != null) {
					View view = adapter.createListPanel(i);
					itemViews[i] = view;
					contentLayout.addView(view);
				}
			}
		}
	}

	/**
	 * Moves bottom rows up to and including the clicked one into the middle, then keeps pulling
	 * rows while the measured heights fit availableHeight. It finally scrolls to the content
	 * height minus the panels from the clicked row on, plus 5 px. For example, 2000 - 600 scrolls
	 * to 1405.
	 */
	protected final void onBottomItemClicked(View item) {

	    scrollView.setScrollDirection(-1);
	    int index = bottomContainer.indexOfChild(item);
	    // Child 0 is taken on each pass because every move removes it from the strip; a row not in
	    // the strip gives index -1 and no passes.
	    for (int i = 0; i <= index; i++) {
	        View v = bottomContainer.getChildAt(0);
	        int allIndex = allItems.indexOf(v);
	        if (allIndex >= 0) {
	            moveBottomItemToContent(v, allIndex);
	        }
	    }

	    // update configuration
	    int totalHeight = index - 1;
	    // The estimate starts at (strip position - 1) headers plus the clicked row's panel, e.g.
	    // position 2, 80 px headers and a 400 px panel give 80 + 400 = 480.
	    int itemHeight = buttonHeight * totalHeight;
	    // From here index is the clicked row's place among all rows, and each pass takes the next.
	    index = allItems.indexOf(item);
	    itemHeight += itemViews[index].getMeasuredHeight();
	    int count = itemViews.length;
	    // Each pass adds the next title's header and panel and moves the strip's first row; the
	    // loop stops at the budget or when titles run out.
	    while (itemHeight < availableHeight && ++index < count) {
	        View view = bottomContainer.getChildAt(0);
	        itemHeight += buttonHeight;
	        itemHeight += itemViews[index].getMeasuredHeight();
	        moveBottomItemToContent(view, allItems.indexOf(view));
	    }

	    int startIndex = allItems.indexOf(item);
	    int totalItems = allItems.size() - 1;
	    itemHeight = 0;
	    for (int i = totalItems; i >= startIndex; i--) {
	        itemHeight += itemViews[i].getMeasuredHeight();
	    }

	    totalHeight = contentLayout.getMeasuredHeight() - itemHeight;
	    scrollView.smoothScrollTo(0, totalHeight + 5);
	}

	protected final void updateViewportHeight() {
		availableHeight = scrollView.getMeasuredHeight();
		// This fallback covers the case where setTitles has not yet set the header height.
		if (buttonHeight == 0) {
			buttonHeight = (int) (40f * ViewUtil.getScreenDensity(context));
		}
	}

	/**
	 * When the top strip holds more than one row, its last row returns to the middle once the
	 * scroll offset is at or above the summed adapter panel heights before that row. With no
	 * adapter every term is 0.
	 */
	protected final void restoreTopItems() {
		int height = 0;
		int size = topContainer.getChildCount();
		if (size > 1) {
			View lastTopRow = topContainer.getChildAt(size - 1);
			int index = allItems.indexOf(lastTopRow);
			int totalh = 0;
			for (int i = 0; i < index; i++) {
				if (adapter != null) {
					height = adapter.getPanelHeight(i);
				}
				totalh += height;
			}

			int y = scrollView.getScrollY();
			if (y <= totalh) {
				if (index > 0) {
					moveTopItemToContent(lastTopRow, index);
				}
			}
		}
	}

	/**
	 * Runs once per middle header, each time testing the current last one. The header moves to the
	 * front of the bottom strip when y + availableHeight - buttonHeight <= the panel heights above
	 * it. For example, y 100, budget 600 and header 80 move it once those heights reach 620.
	 */
	public final void moveLastContentToBottom() {
		int size = contentItems.size();
		if (!contentItems.isEmpty()) {
			for (int i = size - 1; i >= 0; i--) {
				View child = contentItems.getLast();
				int index = allItems.indexOf(child);

				int topHeight = 0;
				int height = 0;
				for (int j = 0; j < index; j++) {
					if (adapter != null) {
						height = adapter.getPanelHeight(j);
					}
					topHeight += height;
				}

				int y = scrollView.getScrollY();
				Logger.log("scroll y=" + y + ",window=" + scrollView.getHeight()
						+ ",total=" + topHeight + ",button=" + buttonHeight);
				if (y + availableHeight - buttonHeight <= topHeight) {

					// remove the child and add it into the bottom
					child = contentItems.removeLast();
					contentLayout.removeView(child);
					bottomContainer.addView(child, 0);
					contentLayout.invalidate();
					bottomContainer.invalidate();
					updateViewportHeight();
				}
			}
		}
	}

	/**
	 * Runs once per middle header, each time testing the current first one. The header moves to
	 * the end of the top strip once y >= the panel heights above it - buttonHeight. For example,
	 * 500 px of panels and an 80 px header move it at y 420.
	 */
	protected final void moveFirstContentToTop() {

		int height = 0;
		int totalh = 0;
		if (!contentItems.isEmpty()) {
			int size = contentItems.size();
			for (int i = 0; i < size; i++) {
				View child = contentItems.getFirst();
				int index = allItems.indexOf(child);

				totalh = 0;
				height = 0;
				for (int j = 0; j < index; j++) {
					if (adapter != null) {
						height = adapter.getPanelHeight(j);
					}
					totalh += height;
				}

				int y = scrollView.getScrollY();
				Logger.log("s y=" + (y + buttonHeight) + ",totalh=" + totalh);
				if (y >= totalh - buttonHeight) {
					child = contentItems.removeFirst();
					contentLayout.removeView(child);
					topContainer.addView(child);
					contentLayout.invalidate();
					topContainer.invalidate();
					updateViewportHeight();
				}
			}
		}
	}

	/**
	 * Moves the bottom strip's first row into the middle when y + availableHeight reaches the
	 * panel heights above it plus one header.
	 */
	public final void moveFirstBottomItemToContent() {
		if (bottomContainer.getChildCount() > 0) {
			View bottomView = bottomContainer.getChildAt(0);
			int index = allItems.indexOf(bottomView);
			int h = 0;
			int totalh = 0;
			for (int i = 0; i < index; i++) {
				if (adapter != null) {
					h = adapter.getPanelHeight(i);
				}
				totalh += h;
			}

			int y = scrollView.getScrollY();
			Logger.log("scroll y=" + y + ",window=" + scrollView.getScrollY()
					+ ",total=" + totalh + ",button=" + buttonHeight);
			if (y + availableHeight >= (totalh + buttonHeight)) {
				moveBottomItemToContent(bottomView, index);
			}
		}
	}
}
