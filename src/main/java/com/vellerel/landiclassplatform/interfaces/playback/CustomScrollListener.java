package com.vellerel.landiclassplatform.interfaces.playback;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reduces RecyclerView scroll events to a single isScroll flag; implementations may receive the
 * same value several times in a row.
 */
public abstract class CustomScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG = "CustomScrollListener";
    //竖直分量
    protected int offsetY = 0;
    /**
     * Flipped once per instance, on the first onScrolled call with no horizontal movement.
     */
    private boolean isInitial = true;

    private Context mContext;

    public CustomScrollListener(Context context){

        mContext = context;
    }

    /**
     * 静止时回调 isScroll(false)，拖动或惯性滚动时回调 isScroll(true)
     * @param recyclerView
     * @param newState
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // Idle reports false; dragging and settling both report true.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:// The RecyclerView is not currently scrolling.
                isScroll(false);
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                isScroll(true);
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:// 惯性滚动
                isScroll(true);
                break;
        }
    }
    /**
     * 实时获取滚动的距离，dy
     *
     * @param recyclerView
     * @param dx
     * @param dy
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Runs before the state check, so offsetY is already updated when isScroll is called.
        scroll(dx, dy);

        // True only when dx is 0; horizontal movement never reaches isScroll from here.
        if (dx <= 0 && dx >= 0) {

            //首次进入需要显示为静止状态
            if (isInitial){
                isScroll(false);
                isInitial=false;
            }else{
                isScroll(true);
            }


        }
    }

    /**
     *
     * @param dx The amount of horizontal scroll.
     * @param dy The amount of vertical scroll.
     */
    public void scroll(int dx, int dy) {
        // Accumulates from attachment and is never reset here; subclasses overriding scroll must
        // call super to keep it.
        offsetY+=dy;
    }

    public abstract void isScroll(boolean isScrolling);
}
