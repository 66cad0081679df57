/*
 * Lays out the adapter's items as wrapped lines and scrolls them vertically. Each real layout pass
 * measures all items, and computeFrames turns the widths and heights into frames in content
 * coordinates, held in itemFrames along with totalHeight. The shared verticalOffset is subtracted
 * only when a view is placed, so a frame stays valid as the list scrolls. Scrolling clamps the
 * offset, shifts the attached children, then calls fill to match the attached views against the
 * frames. Scrolling and fill rely on frames from an earlier onLayoutChildren.
 */
package com.vellerel.landiclassplatform.widgets.recyclerview.flowdrag;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局的LayoutManager
 * <p>
 * Lays items out left to right and starts a new line when the next item does not fit. Each line
 * is as high as its tallest item, and the items of a line are placed by the align mode (see
 * {@link FlowDragLayoutConstant}). The list scrolls vertically.
 * <p>
 * Every item is measured in onLayoutChildren to work out its frame; scrolling only moves, adds
 * and recycles views using those frames.
 */
public class FlowDragLayoutManager extends RecyclerView.LayoutManager implements FlowDragLayoutConstant {

    /**
     * RIGHT, CENTER and TWO_SIDE shift or spread the items; LEFT and any other value go through
     * the default case and pack items from the left padding.
     */
    @AlignMode
    private final int alignMode;

    /**
     * Frame of every item in content coordinates (before scrolling).
     */
    private final List<Rect> itemFrames = new ArrayList<>();

    /**
     * How far the content is scrolled up, in px.
     */
    private int verticalOffset;

    /**
     * Content height including top and bottom padding, set by computeFrames; it bounds
     * verticalOffset and is the scroll range.
     */
    private int totalHeight;

    public FlowDragLayoutManager(@AlignMode int alignMode) {
        this.alignMode = alignMode;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = getItemCount();
        // An empty adapter resets the offset too, so the next non-empty layout starts at the top.
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            itemFrames.clear();
            totalHeight = 0;
            verticalOffset = 0;
            return;
        }
        // The pre-layout pass changes neither views nor frames; only the real pass recomputes
        // them.
        if (state.isPreLayout()) {
            return;
        }
        // Scrapping first lets getViewForPosition below reuse the views that were attached.
        detachAndScrapAttachedViews(recycler);

        // Measure every item once; visible ones are laid out, the rest go back to the pool.
        View[] views = new View[itemCount];
        int[] widths = new int[itemCount];
        int[] heights = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Sizes include decorations and margins, matching the outer bounds that
            // layoutDecoratedWithMargins expects later.
            widths[i] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            heights[i] = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            views[i] = view;
        }
        computeFrames(widths, heights);

        int maxOffset = Math.max(0, totalHeight - getVerticalSpace());
        // Keeps the old offset in [0, maxOffset] after data or size changes, e.g. totalHeight
        // 1500, height 1000, old offset 800 gives 500; content shorter than the list gives 0.
        verticalOffset = Math.max(0, Math.min(verticalOffset, maxOffset));

        for (int i = 0; i < itemCount; i++) {
            Rect frame = itemFrames.get(i);
            if (isFrameVisible(frame)) {
                layoutItem(views[i], frame);
            } else {
                // Every item was added for measuring, so items off screen are recycled here,
                // leaving only visible views attached.
                removeAndRecycleView(views[i], recycler);
            }
        }
    }

    /**
     * Breaks the items into lines and places each line by the align mode.
     */
    private void computeFrames(int[] widths, int[] heights) {
        itemFrames.clear();
        // With no width yet this is 0, and the lineEnd > lineStart test then puts each item on its
        // own line.
        int availableWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        int top = getPaddingTop();
        int lineStart = 0;
        int itemCount = widths.length;
        for (int i = 0; i < itemCount; i++) {
            itemFrames.add(new Rect());
        }
        while (lineStart < itemCount) {
            // At least one item goes on each line, even if it is wider than the list.
            int lineEnd = lineStart;
            int lineWidth = 0;
            int lineHeight = 0;
            while (lineEnd < itemCount) {
                int w = widths[lineEnd];
                // With 300 px free and widths 120, 120, 100: 240 fits, but 240 + 100 = 340 does
                // not, so the third item starts the next line.
                if (lineEnd > lineStart && lineWidth + w > availableWidth) {
                    break;
                }
                lineWidth += w;
                lineHeight = Math.max(lineHeight, heights[lineEnd]);
                lineEnd++;
            }
            int count = lineEnd - lineStart;
            int free = Math.max(0, availableWidth - lineWidth);
            float x = getPaddingLeft();
            float gap = 0;
            switch (alignMode) {
                case RIGHT:
                    x += free;
                    break;
                case CENTER:
                    x += free / 2f;
                    break;
                case TWO_SIDE:
                    if (count > 1) {
                        // Spreads the free space between items, e.g. 60 px free over 3 items gives
                        // a gap of 30; a single item stays at the left.
                        gap = free / (float) (count - 1);
                    }
                    break;
                case LEFT:
                default:
                    break;
            }
            for (int i = lineStart; i < lineEnd; i++) {
                // Rounding each left edge separately keeps fractional gaps and centring from
                // adding up into drift.
                int left = Math.round(x);
                // Each item keeps its own height and sits at the top of its line, not centred in
                // it.
                itemFrames.get(i).set(left, top, left + widths[i], top + heights[i]);
                x += widths[i] + gap;
            }
            top += lineHeight;
            lineStart = lineEnd;
        }
        totalHeight = top + getPaddingBottom();
    }

    private void layoutItem(View view, Rect frame) {
        // Converts content coordinates to screen coordinates by removing the scrolled distance.
        layoutDecoratedWithMargins(view, frame.left, frame.top - verticalOffset,
                frame.right, frame.bottom - verticalOffset);
    }

    private int getVerticalSpace() {
        // The full height, with no padding subtracted, so visibility tests and scroll extent
        // include the padding.
        return getHeight();
    }

    private boolean isFrameVisible(Rect frame) {
        int visibleTop = verticalOffset;
        int visibleBottom = verticalOffset + getVerticalSpace();
        // Strict comparisons: a frame that only touches the window edge counts as not visible.
        return frame.bottom > visibleTop && frame.top < visibleBottom;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Without attached children (before the first layout or with no items), nothing scrolls.
        if (dy == 0 || getChildCount() == 0) {
            return 0;
        }
        int maxOffset = Math.max(0, totalHeight - getVerticalSpace());
        int newOffset = Math.max(0, Math.min(verticalOffset + dy, maxOffset));
        // With offset 400, dy 300 and maxOffset 500, consumed is 100; returning less than dy tells
        // RecyclerView the edge was reached.
        int consumed = newOffset - verticalOffset;
        if (consumed == 0) {
            return 0;
        }
        verticalOffset = newOffset;
        // Attached views are moved, not laid out again; fill handles only the views entering or
        // leaving.
        offsetChildrenVertical(-consumed);
        fill(recycler);
        return consumed;
    }

    /**
     * Recycles the views that scrolled out and adds the ones that scrolled in.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Guards against an adapter count that changed since the frames were last computed.
        int itemCount = Math.min(getItemCount(), itemFrames.size());
        boolean[] attached = new boolean[itemCount];
        // Iterating backwards keeps the remaining indices valid while children are removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < 0 || position >= itemCount || !isFrameVisible(itemFrames.get(position))) {
                removeAndRecycleView(child, recycler);
            } else {
                attached[position] = true;
            }
        }
        for (int i = 0; i < itemCount; i++) {
            Rect frame = itemFrames.get(i);
            if (!attached[i] && isFrameVisible(frame)) {
                View view = recycler.getViewForPosition(i);
                addView(view);
                // Views that come in are measured again but placed in the frame from the last
                // layout pass.
                measureChildWithMargins(view, 0, 0);
                layoutItem(view, frame);
            }
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return verticalOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVerticalSpace();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // Never less than the extent, so a short list reports a range equal to its height.
        return Math.max(totalHeight, getVerticalSpace());
    }

    /**
     * 第一个可见的item位置，没有时返回 RecyclerView.NO_POSITION
     */
    public int findFirstVisibleItemPosition() {
        int first = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getPosition(getChildAt(i));
            // fill appends new children after the old ones, so child order is not position order
            // and all children are scanned.
            if (isPositionVisible(position) && (first == RecyclerView.NO_POSITION || position < first)) {
                first = position;
            }
        }
        return first;
    }

    /**
     * 最后一个可见的item位置，没有时返回 RecyclerView.NO_POSITION
     */
    public int findLastVisibleItemPosition() {
        int last = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getPosition(getChildAt(i));
            if (isPositionVisible(position) && position > last) {
                last = position;
            }
        }
        return last;
    }

    private boolean isPositionVisible(int position) {
        return position >= 0 && position < itemFrames.size() && isFrameVisible(itemFrames.get(position));
    }
}
