/*
 * Shows a list of videos in a three-column grid with a custom vertical scrollbar thumb.
 * setVideoContent has to be called before the view is created, because the list is passed to the
 * adapter once. One-shot global layout listeners capture the thumb height, the track height and
 * the recycler size after the first layout. The scroll listener then maps the scroll fraction onto
 * the thumb's translationY within the track. The layout manager notifies an optional listener
 * after every layout pass, and getCurrentVideoUrl delegates to the adapter.
 */
package com.vellerel.landiclassplatform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.util.ScreenUtils;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.PreviewPadVideoAdapter;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.interfaces.OnRecyclerViewLayoutCompleteListener;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class PreviewPadVideoContentFragment extends BaseFragment {
    /**
     * onActivityResult checks for this request code, but a result code of 1 is only logged.
     */
    public static final int PREVIEW_VIDEO_REQUEST_CODE = 0;
    private static final String TAG = "PreviewPadVideoContentFragment";
    private RecyclerView recyclerView;
    private PreviewPadVideoAdapter mPreviewPadVideoAdapter;
    private List<CommonVideoEntity> videosContentData;
    private GridLayoutManager gridLayoutManager;
    private View viewScrollBar;
    private FrameLayout flScrollBar;
    public OnRecyclerViewLayoutCompleteListener onRecyclerViewLayoutCompleteListener;
    /**
     * This field and scrollBarHeight are filled by one-shot layout listeners. Both stay 0 until
     * the first layout, and while both are 0 the thumb does not move.
     */
    private int scrollBarThumbHeight;
    private int scrollBarHeight;
    private int lastRange;
    private int endX;

    public static PreviewPadVideoContentFragment newInstance() {
        return new PreviewPadVideoContentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_pad_video_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View rootView) {
        viewScrollBar = rootView.findViewById(R.id.view_scroll_bar);
        flScrollBar = rootView.findViewById(R.id.fl_scroll_bar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        setRecyclerView();
        resetLayout();
    }

    private void resetLayout() {
        int screenHeights = ScreenUtils.heightPixels(mContext);
        // 32/6144
        double marginStart = (32.0/6144) * screenHeights;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) flScrollBar.getLayoutParams();
        // The cast truncates, so a value such as 8.9 becomes 8.
        layoutParams.width = (int) marginStart;
        flScrollBar.setLayoutParams(layoutParams);
    }

    private void setRecyclerView() {
        mPreviewPadVideoAdapter = new PreviewPadVideoAdapter(this, mContext, videosContentData);
        // isRatioFourToThree is inherited from BaseFragment and must be set before this point to
        // take effect here.
        mPreviewPadVideoAdapter.setIsRatioFourToThree(isRatioFourToThree);
        gridLayoutManager = getRecyclerViewGridLayoutManager();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mPreviewPadVideoAdapter);
        viewScrollBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each listener removes itself on its first call. Sizes are therefore read once,
                // and later size changes are not picked up.
                viewScrollBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollBarThumbHeight = viewScrollBar.getHeight();
            }
        });
        flScrollBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flScrollBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollBarHeight = flScrollBar.getHeight();
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = recyclerView.getWidth();
                int height = recyclerView.getHeight();
                // The adapter receives the recycler's measured width and height once, after the
                // first layout.
                mPreviewPadVideoAdapter.setRecyclerViewSize(width, height);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int pixels = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();
                int range = recyclerView.computeVerticalScrollRange();
                LogUtil.i(TAG,"className:" + TAG + " methodName:onScrolled\toffset:" + pixels + "\textent:" + extent + "\trange:" + range);
                // The fraction is offset / (range - extent); the 100f factors cancel out. When the
                // content fits, range is not larger than extent and the fraction is 0, which
                // avoids dividing by zero. Example: offset 300, extent 600, range 1800 gives 300 /
                // 1200 = 0.25.
                float percentage = range > extent ? (100f * pixels / (range - extent)) / 100f : 0f;
                // Because of ||, the thumb moves as soon as either height is known.
                if (scrollBarThumbHeight != 0 || scrollBarHeight != 0) {
                    if (percentage <= 0f) {
                        percentage = 0f;
                    }
                    if (percentage >= 1.0) {
                        percentage = 1f;
                    }
                    // endY - endY * (1 - p) equals endY * p. Example: a track of 400 and a thumb
                    // of 80 give endY = 320; at p = 0.25 the translationY is 80.
                    float endY = scrollBarHeight - scrollBarThumbHeight;
                    viewScrollBar.setTranslationY(endY - (endY * (1f - percentage)));
                }
            }
        });
    }

    private GridLayoutManager getRecyclerViewGridLayoutManager() {
        return new GridLayoutManager(mContext, 3) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                LogUtil.i(TAG,"className:" + TAG + " methodName:onLayoutCompleted\tlastVisibleItemPosition:" + findLastVisibleItemPosition());
                LogUtil.i(TAG,"className:" + TAG + " methodName:onLayoutCompleted\titemCount:" + getItemCount());
                // The listener fires after every completed layout, not only the first.
                if (onRecyclerViewLayoutCompleteListener != null) {
                    onRecyclerViewLayoutCompleteListener.onLayoutComplete();
                }
            }
        };
    }

    public void setVideoContent(List<CommonVideoEntity> videosContentData) {
        this.videosContentData = videosContentData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREVIEW_VIDEO_REQUEST_CODE) {
            if (resultCode == 1) {
                LogUtil.i(TAG,"className:" + TAG + " methodName:onActivityResult\tpreview video activity back");
                if (data != null) {
                    // The default of -1 applies when the extra is missing; the value is only
                    // logged.
                    int videoPosition = data.getIntExtra("INTENT_VIDEO_POSITION", -1);
                    LogUtil.i(TAG,"className:" + TAG + " methodName:onActivityResult\tposition:" + videoPosition);
                }
            }
        }
    }

    public void setOnRecyclerViewLayoutCompleteListener(OnRecyclerViewLayoutCompleteListener onRecyclerViewLayoutCompleteListener) {
        this.onRecyclerViewLayoutCompleteListener = onRecyclerViewLayoutCompleteListener;
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public String getCurrentVideoUrl() {
        if (mPreviewPadVideoAdapter == null) {
            // Returns an empty string before the view, and with it the adapter, has been created.
            return "";
        }
        return mPreviewPadVideoAdapter.getCurrentVideoUrl();
    }
}
