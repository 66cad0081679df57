package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 头部悬停的分组列表
 * <p>
 * Draws the header of the section at the top of the list over the rows. When the next section's
 * header scrolls up to it, the pinned header is pushed up and out. Works with a
 * {@link SectionedBaseAdapter}; with any other adapter it is a plain ListView.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * What the list needs from a sectioned adapter to pin headers.
     */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        int getHeaderPosition(int section);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getCount();
    }

    private PinnedSectionedHeaderAdapter sectionedAdapter;
    private OnScrollListener userScrollListener;

    private View pinnedHeader;
    private float pinnedOffset;
    private boolean showPinned;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionedAdapter = adapter instanceof PinnedSectionedHeaderAdapter
                ? (PinnedSectionedHeaderAdapter) adapter : null;
        pinnedHeader = null;
        super.setAdapter(adapter);
    }

    /**
     * The list keeps its own scroll listener for the pinned header and forwards every call to
     * this one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.userScrollListener = l;
    }

    /**
     * 列表是否在顶部（没有内容时也算在顶部）
     */
    public boolean isTop() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updatePinnedHeader(firstVisibleItem, visibleItemCount);
    }

    private void updatePinnedHeader(int firstVisibleItem, int visibleItemCount) {
        PinnedSectionedHeaderAdapter adapter = sectionedAdapter;
        showPinned = false;
        if (adapter == null || adapter.getCount() == 0 || visibleItemCount == 0 || getChildCount() == 0) {
            invalidate();
            return;
        }
        // A header row sitting exactly at the top needs no copy drawn over it.
        View firstChild = getChildAt(0);
        if (adapter.isSectionHeader(firstVisibleItem) && firstChild.getTop() >= getListPaddingTop()) {
            invalidate();
            return;
        }
        int section = adapter.getSectionForPosition(firstVisibleItem);
        View header = adapter.getSectionHeaderView(section, pinnedHeader, this);
        if (header == null) {
            invalidate();
            return;
        }
        measureHeader(header);
        pinnedHeader = header;
        showPinned = true;

        // Push the pinned header up as the next section's header reaches it.
        pinnedOffset = 0;
        int headerHeight = header.getMeasuredHeight();
        for (int i = 1; i < visibleItemCount && i < getChildCount(); i++) {
            int position = firstVisibleItem + i;
            if (adapter.isSectionHeader(position)) {
                View next = getChildAt(i);
                int nextTop = next.getTop() - getListPaddingTop();
                if (nextTop < headerHeight) {
                    pinnedOffset = nextTop - headerHeight;
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        if (width <= 0) {
            width = getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        int heightSpec;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showPinned && pinnedHeader != null) {
            int saveCount = canvas.save();
            canvas.translate(getListPaddingLeft(), getListPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedHeader.getWidth(), pinnedHeader.getHeight());
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Data or size changes move the rows; the pinned header follows them.
        updatePinnedHeader(getFirstVisiblePosition(), getChildCount());
    }
}
