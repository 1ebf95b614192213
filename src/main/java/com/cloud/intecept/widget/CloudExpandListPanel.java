/*
 * Shows InterceptRecord items as a vertical stack of cells. A child's index matches its position
 * in the items list, and an ExpandPanelAdapter builds the cell views and the empty-state view. As
 * each cell's CloudExpandListener, it keeps one selected cell, resets the previous one, records
 * pixel offsets for the expanded cell and forwards clicks to the adapter by index. addItem inserts
 * at the head and slides the new cell in. removeItem drops the record and slides its cell out, and
 * the view itself is removed by a CellRemoveTask posted after the animation.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;

import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.startup.CellRemoveTask;
import com.cloud.intecept.util.Logger;

public class CloudExpandListPanel extends LinearLayout implements CloudExpandListener {

    private Context context;
    private LinkedList<InterceptRecord> items;
    private ExpandPanelAdapter adapter;
    /**
     * The cell from the last onToggled call; null until then or after a null call.
     */
    CloudExpandListCell selectedCell;
    /**
     * Top of the selected cell in pixels, counting only header heights above it.
     */
    private int expandedOffset;
    private int expandedBottom;
    /**
     * True while the children are only the adapter's empty view (or none), so refreshViews builds
     * it once and clears it before adding data views.
     */
    protected boolean showingEmpty = false;

    public CloudExpandListPanel(Context context) {
        this(context, null);
    }

    public CloudExpandListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setLayoutParams(new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.setOnClickListener(new ExpandPanelClick(this));
    }

    /**
     * Uses the cell's header height rather than its measured height, so an expanded cell above
     * does not change the result. A negative index gives 0.
     */
    private int getChildHeight(int index) {
        if (index < 0) {
            return 0;
        }
        CloudExpandListCell cell = (CloudExpandListCell) this.getChildAt(index);
        return (int) cell.getHeaderHeight();
    }

    public final int getExpandedOffset() {
        return expandedOffset;
    }

    /**
     * The same index is used for the list and the child view. The view stays a child while it
     * animates out and is removed only after onSlideOutEnd.
     */
    public final InterceptRecord removeItem(int index) {
        InterceptRecord info = null;
        if (items != null) {
            info = items.remove(index);
        }
        if (index >= 0) {
            CloudExpandListCell cell = (CloudExpandListCell) this.getChildAt(index);
            cell.slideOutContent();
        }

        return info;
    }

    /**
     * Resets a different previously selected cell. Example: index 2 with 120 px headers gives
     * offset 240 and bottom 120 * 3 + 87 = 447. A cell that is not a child has index -1, giving
     * offset 0 and bottom 87, and the adapter is not called. Even a null cell replaces
     * selectedCell.
     */
    @Override
	public final void onToggled(CloudExpandListCell cell) {
        if (this.selectedCell != null) {
            if (this.selectedCell != cell) {
                this.selectedCell.resetState();
            } else if (!this.selectedCell.expanded) {
                this.selectedCell.collapse();
            }
        }
        if (cell != null) {
            int cellIndex = this.indexOfChild(cell);
            Logger.log("点击cell index :" + cellIndex);
            expandedOffset = getChildHeight(cellIndex) * cellIndex;
            expandedBottom = getChildHeight(cellIndex) * (cellIndex + 1) + 87; // 增加详细区域的高度
            if (cellIndex >= 0) {
                if (adapter != null) {
                    adapter.onGroupClick(this, cellIndex);
                }
            }
        }
        selectedCell = cell;
    }

    /**
     * Passes the adapter the cell's child index, which is -1 if the cell is no longer a child.
     */
    @Override
	public final void onChildClicked(CloudExpandListCell cell, int child) {
        if (cell != null) {
            int cellIndex = indexOfChild(cell);
            if (adapter != null) {
                adapter.onChildClick(this, cellIndex, child);
            }
        }
    }

    public final void setAdapter(ExpandPanelAdapter expandAdapter) {
        adapter = expandAdapter;
    }

    /**
     * The record goes to the head of the list, matching the view inserted at index 0. The adapter
     * builds it with a null view to reuse. Without an adapter only the data changes.
     */
    public final void addItem(Object object) {
        if (items == null)
            items = new LinkedList<>();
        items.addFirst((InterceptRecord) object);

        // 插入视图刷新 start

        if (adapter != null) {
            CloudExpandListCell cell = (CloudExpandListCell) adapter.getChildView(this, null, 0);
            addView(cell, 0);
            // 从左侧滑入的动画
            cell.slideInContent();
        }
        invalidate();
    }

    /**
     * Keeps the caller's list itself, so later addItem and removeItem calls change that list.
     * Views are not rebuilt until refreshViews.
     */
    public final void setItems(LinkedList<InterceptRecord> values) {
        this.items = values;
    }

    public final int getExpandedBottom() {
        return this.expandedBottom;
    }

    /**
     * The 300 ms delay is counted from the end of the slide-out, on the cell's own queue.
     */
    @Override
	public final void onSlideOutEnd(CloudExpandListCell cell) {
        cell.postDelayed(new CellRemoveTask(this, cell), 300L);
    }

    /**
     * Example: with 3 records only index 2 is last; with no list it is false.
     */
    public final boolean isLastItem(int index) {
        return (this.items != null) && (index == this.items.size() - 1);
    }

    /**
     * Either shows the adapter's empty view once, or rebuilds the data views by index. Example: 2
     * records and 4 views. At i = 0 and 1, views 0 and 1 are removed and replaced. At i = 2 and 3,
     * the view at index 2 is removed each time, first old view 2 and then old view 3, leaving 2
     * children. With 3 records and 1 view, i = 1 finds no child, and the adapter gets null to
     * build from.
     */
    public final void refreshViews() {
        if ((items == null) || (items.isEmpty())) {
            // 数据为空
            if (!showingEmpty) {
                // 清除当前所有视图
                this.removeAllViews();
                showingEmpty = true;
                if (adapter != null) {
                    // 添加定义的空视图
                    View emptyView = adapter.createPanelView(this);
                    if (emptyView != null) {
                        Logger.log("展示空数据");
                        addView(emptyView);
                    }
                }
            }
        } else {
            // 移除空视图 ，刷新实际数据
            if (showingEmpty) {
                removeAllViews();
                showingEmpty = false;
            }

            int dataSize = items.size();
            int viewSize = getChildCount();
            int i = 0;

            View childView;
            if (adapter != null) {
                // Each child is removed, and the adapter builds the view for the same index,
                // receiving the old view to reuse. Past the data, each surplus view has moved down
                // to index dataSize when it is removed.
                while (i < dataSize || i < viewSize) {
                    childView = getChildAt(Math.min(i, dataSize));
                    if (childView != null) {
                        // 先移除视图
                        removeView(childView);
                    }
                    if (i < dataSize) {
                        // 添加新视图
                        View newChild = adapter
                                .getChildView(this,
                                        childView, i);
                        addView(newChild, i);
                    }
                    i++;
                }
            }
        }
        invalidate();
    }

    /**
     * The adapter's return value is ignored, so it must update the passed view in place for the
     * change to show.
     */
    public final void refreshItemAt(int index) {
        View childView = getChildAt(index);
        if ((childView != null) && (adapter != null)) {
            // 更新视图
            adapter.getChildView(this, childView, index);
            childView.invalidate();
        }
        invalidate();
    }

    /**
     * Schedules a PanelRefreshRunnable 300 ms after a cell finishes sliding in.
     */
    @Override
	public final void onSlideInEnd(CloudExpandListCell cell) {
        cell.postDelayed(new PanelRefreshRunnable(this), 300L);
    }

}
