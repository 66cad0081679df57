// Small replacement of SmartRefreshLayout 1.x (not served here), written from the app's calls:
// a FrameLayout hosting one content view plus an optional MaterialHeader and ClassicsFooter (taken
// from the XML children). Pulling the content down at its top starts a refresh, pulling it up at its
// bottom (or, with auto load-more, scrolling to its bottom) starts a load-more; autoRefresh() starts
// a refresh from code. The listener is told, and the finish* calls end the state.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private View mHeader;
    private ClassicsFooter mFooter;
    private View mContent;

    private int mState = STATE_NONE;
    private boolean mNoMoreData;
    private boolean mEnableRefresh = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableHeaderTranslationContent = true;
    private OnRefreshLoadMoreListener mListener;

    private final int mTouchSlop;
    /** 拖动超过这个距离（已阻尼）松手才会触发刷新或加载 */
    private final int mTriggerDistance;
    private float mDownY;
    private float mDragOffset;
    /** 1 = 下拉刷新, -1 = 上拉加载, 0 = 没有拖动 */
    private int mDragDirection;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkAutoLoadMore();
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only MaterialHeader and ClassicsFooter children become the header and footer in this
            // stub, unlike the library, which also accepts its other header and footer kinds. Any
            // other child becomes the content if it is the first such child; later ones are left
            // in place but never moved or tracked.
            if (child instanceof MaterialHeader && mHeader == null) {
                mHeader = child;
            } else if (child instanceof ClassicsFooter && mFooter == null) {
                mFooter = (ClassicsFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        // Header and footer sit over the content, at its top and bottom, and show only while used.
        if (mHeader != null) {
            placeOverContent(mHeader, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        if (mFooter != null) {
            placeOverContent(mFooter, Gravity.BOTTOM);
        }
    }

    private void placeOverContent(View view, int gravity) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
        }
        view.setVisibility(View.GONE);
        bringChildToFront(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    //region RefreshLayout
    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        mEnableHeaderTranslationContent = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        // This stub ends the refresh at once by hiding the header and snapping the content back,
        // unlike the library, where the header closes with an animation.
        if (mState == STATE_REFRESHING) {
            mState = STATE_NONE;
            resetViews();
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            mState = STATE_NONE;
            resetViews();
        }
        if (mFooter != null) {
            mFooter.onFinish(mNoMoreData);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        return finishLoadMore();
    }

    @Override
    public SmartRefreshLayout resetNoMoreData() {
        mNoMoreData = false;
        if (mFooter != null) {
            mFooter.onFinish(false);
        }
        return this;
    }

    /**
     * Shows the header at once; the listener is told on the next message loop, so a listener set
     * right after this call still gets onRefresh. Does nothing while refresh is disabled or another
     * refresh/load-more is running.
     */
    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != STATE_NONE) {
            return false;
        }
        mState = STATE_REFRESHING;
        showRefreshing();
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REFRESHING) {
                    notifyRefresh();
                }
            }
        });
        return true;
    }
    //endregion

    //region 状态切换
    private void startRefresh() {
        mState = STATE_REFRESHING;
        showRefreshing();
        notifyRefresh();
    }

    private void showRefreshing() {
        if (mHeader != null) {
            mHeader.setVisibility(View.VISIBLE);
        }
        if (mContent != null) {
            mContent.setTranslationY(mEnableHeaderTranslationContent ? heightOf(mHeader) : 0);
        }
    }

    private void notifyRefresh() {
        if (mListener != null) {
            mListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        if (mFooter != null) {
            mFooter.setVisibility(View.VISIBLE);
            mFooter.onLoading();
        }
        if (mContent != null) {
            mContent.setTranslationY(-heightOf(mFooter));
        }
        if (mListener != null) {
            mListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }

    private void resetViews() {
        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }
        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }
        if (mContent != null) {
            mContent.setTranslationY(0);
        }
    }

    private int heightOf(View view) {
        if (view == null) {
            return 0;
        }
        return view.getHeight() > 0 ? view.getHeight() : mTriggerDistance;
    }

    private void checkAutoLoadMore() {
        if (mEnableAutoLoadMore && !mNoMoreData && mState == STATE_NONE && mDragDirection == 0
                && mContent != null && mContent.isShown()
                && mContent.canScrollVertically(-1) && !mContent.canScrollVertically(1)) {
            startLoadMore();
        }
    }
    //endregion

    //region 手势：内容到顶时下拉刷新，到底时上拉加载
    private int directionFor(float dy) {
        if (mContent == null || mState != STATE_NONE) {
            return 0;
        }
        if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -mTouchSlop && !mContent.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0) {
                    mDragDirection = directionFor(ev.getY() - mDownY);
                }
                return mDragDirection != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                return mContent != null && mState == STATE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0) {
                    mDragDirection = directionFor(ev.getY() - mDownY);
                }
                if (mDragDirection != 0) {
                    onDragging(ev.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                onRelease(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRelease(false);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void onDragging(float dy) {
        // 阻尼：内容只跟随手指一半的距离，最多 1.5 倍触发距离
        float max = mTriggerDistance * 1.5f;
        float offset = Math.max(-max, Math.min(max, dy / 2));
        if (mDragDirection > 0) {
            offset = Math.max(0, offset);
            if (mHeader != null) {
                mHeader.setVisibility(View.VISIBLE);
            }
        } else {
            offset = Math.min(0, offset);
            if (mFooter != null) {
                mFooter.setVisibility(View.VISIBLE);
                mFooter.onPulling(-offset >= mTriggerDistance, mNoMoreData);
            }
        }
        mDragOffset = offset;
        mContent.setTranslationY(offset);
    }

    private void onRelease(boolean trigger) {
        int direction = mDragDirection;
        float offset = Math.abs(mDragOffset);
        mDragDirection = 0;
        mDragOffset = 0;
        if (direction == 0 || mState != STATE_NONE) {
            return;
        }
        if (trigger && offset >= mTriggerDistance) {
            if (direction > 0) {
                startRefresh();
                return;
            } else if (!mNoMoreData) {
                startLoadMore();
                return;
            }
        }
        resetViews();
    }
    //endregion
}
