package com.vellerel.landiclassplatform.widgets.recyclerview;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 悬停头部
 * <p>
 * Draws the header of the section that the first visible item belongs to on top of the list.
 * When the next header reaches it, the drawn header is pushed up. The adapter says which items
 * are headers and binds a copy of the header view; a change listener hears when another header
 * becomes the pinned one.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderInterface mListener;
    private final StickyHeaderChangeListener mChangeListener;

    /**
     * Header copies, one per header layout.
     */
    private final SparseArray<View> mHeaderViews = new SparseArray<>();
    private int mLastHeaderPosition = RecyclerView.NO_POSITION;

    public StickHeaderItemDecoration(@NonNull StickyHeaderInterface listener, StickyHeaderChangeListener changeListener) {
        this.mListener = listener;
        this.mChangeListener = changeListener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = findTopChild(parent);
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = mListener.getHeaderPositionForItem(topChildPosition);
        if (headerPosition == RecyclerView.NO_POSITION || headerPosition < 0) {
            return;
        }
        View currentHeader = getHeaderView(headerPosition, parent);
        fixLayoutSize(parent, currentHeader);

        if (headerPosition != mLastHeaderPosition) {
            mLastHeaderPosition = headerPosition;
            if (mChangeListener != null) {
                mChangeListener.onHeaderChangeListener(currentHeader, headerPosition);
            }
        }

        // The header still in its place needs no copy over it.
        RecyclerView.ViewHolder headerHolder = parent.findViewHolderForAdapterPosition(headerPosition);
        if (headerHolder != null && headerHolder.itemView.getTop() >= 0) {
            return;
        }

        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint, headerPosition);
        if (childInContact != null) {
            int contactPosition = parent.getChildAdapterPosition(childInContact);
            if (contactPosition != RecyclerView.NO_POSITION && mListener.isHeader(contactPosition)) {
                drawHeader(c, currentHeader, childInContact.getTop() - currentHeader.getHeight());
                return;
            }
        }
        drawHeader(c, currentHeader, 0);
    }

    /**
     * The child nearest the top; with several items in a row any of them gives the same section.
     */
    private View findTopChild(RecyclerView parent) {
        View top = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() <= 0) {
                continue;
            }
            if (top == null || child.getTop() < top.getTop()) {
                top = child;
            }
        }
        return top;
    }

    private View getHeaderView(int headerPosition, RecyclerView parent) {
        @LayoutRes int layoutResId = mListener.getHeaderLayout(headerPosition);
        View header = mHeaderViews.get(layoutResId);
        if (header == null) {
            header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            mHeaderViews.put(layoutResId, header);
        }
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    private void drawHeader(Canvas c, View header, int top) {
        c.save();
        c.translate(0, top);
        header.draw(c);
        c.restore();
    }

    /**
     * The first header below the pinned one whose top lies above the pinned header's bottom.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint, int currentHeaderPosition) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == currentHeaderPosition || position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                if (mListener.isHeader(position)) {
                    return child;
                }
                if (childInContact == null) {
                    childInContact = child;
                }
            }
        }
        return childInContact;
    }

    /**
     * Measures and lays out the header copy as wide as the list.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
        view.measure(childWidthSpec, childHeightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public interface StickyHeaderInterface {
        /**
         * 某个位置所属头部的位置
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * 头部的布局
         */
        int getHeaderLayout(int headerPosition);

        /**
         * 给悬停的头部绑定数据
         */
        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    public interface StickyHeaderChangeListener {
        /**
         * 悬停的头部发生变化
         */
        void onHeaderChangeListener(View currentSelectHeaderView, int headerPos);
    }
}
