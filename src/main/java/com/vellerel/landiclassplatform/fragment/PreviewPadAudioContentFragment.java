/*
 * Shows audio entries in a three-column grid with a custom scroll bar made of a track
 * (flScrollBar) and a thumb (viewScrollBar). The adapter is built from the list given to
 * setAudioContent, so that call must come before the view is created. Track and thumb heights are
 * captured once after layout, and each scroll moves the thumb in proportion to how far the list
 * has scrolled. Playback through the shared VoicePlayerUtil is released when the fragment is
 * hidden or stopped, and the adapter's handler is cleared on destroy.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.qqtheme.framework.util.ScreenUtils;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.PreviewPadAudioAdapter;
import com.vellerel.landiclassplatform.entity.CommonVoiceEntity;
import com.vellerel.landiclassplatform.interfaces.OnRecyclerViewLayoutCompleteListener;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

/**
 * 类描述：音频
 */
public class PreviewPadAudioContentFragment extends BaseFragment {

    private static final String TAG = "PreviewPadAudioContentFragment";
    private RecyclerView recyclerView;
    private List<CommonVoiceEntity> voicesContentData;
    private PreviewPadAudioAdapter previewPadAudioAdapter;
    private GridLayoutManager gridLayoutManager;
    private FrameLayout flScrollBar;
    private View viewScrollBar;
    public OnRecyclerViewLayoutCompleteListener onRecyclerViewLayoutCompleteListener;
    /**
     * Track and thumb heights in px; both stay 0 until their first layout, which the scroll
     * listener treats as not ready.
     */
    private int scrollBarHeight;
    private int scrollBarThumbHeight;

    public static PreviewPadAudioContentFragment newInstance() {
        return new PreviewPadAudioContentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_pad_audio_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        viewScrollBar = view.findViewById(R.id.view_scroll_bar);
        flScrollBar = view.findViewById(R.id.fl_scroll_bar);
        recyclerView = view.findViewById(R.id.recycler_view);
        setRecyclerView();
        resetLayout();
    }

    /**
     * 重设布局
     */
    private void resetLayout() {
        double screenHeight = ScreenUtils.heightPixels(mContext);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) flScrollBar.getLayoutParams();
        // The track width scales with screen height, not width: 0.005208333333333333 times a 1920
        // px height gives 10 px.
        layoutParams.width = (int) (0.005208333333333333 * screenHeight);
        flScrollBar.setLayoutParams(layoutParams);
    }


    private void setRecyclerView() {
        previewPadAudioAdapter = new PreviewPadAudioAdapter(mContext, voicesContentData);
        previewPadAudioAdapter.setIsRatioFourToThree(isRatioFourToThree);
        gridLayoutManager = getRecyclerViewGridLayoutManager();
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Without change animations, an item updated in place is rebound directly instead of
        // cross-fading between old and new views.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(previewPadAudioAdapter);
        viewScrollBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewScrollBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Both heights are read once after their first layout; a later resize of the track
                // or thumb is not picked up.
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
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {//自定义滚动条
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int offset = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();
                int range = recyclerView.computeVerticalScrollRange();
                LogUtil.i(TAG,"className:PreviewPadVideoContentFragment methodName:onScrolled\toffset:"+offset+"\textent:"+extent+"\trange:"+range);
                // This is the share of the scrollable distance already covered, offset / (range -
                // extent); it is 0 when the content fits, so the thumb stays at the top.
                float ratio = (range - extent <= 0) ? 0 : offset * 100f / (range - extent) / 100f;
                // Skips only while both heights are still 0; if just one is known, the thumb is
                // still placed.
                if (scrollBarThumbHeight == 0 && scrollBarHeight == 0) return;
                if (ratio <= 0)
                    ratio = 0;
                if (ratio >= 1)
                    ratio = 1;
                // The thumb Y works out to totalHeight * ratio: with range 2000, extent 800 and
                // offset 300, ratio is 0.25, and a 400 px track with an 80 px thumb gives
                // totalHeight 320 and a translation of 80 px.
                float totalHeight = scrollBarHeight - scrollBarThumbHeight;
                float thumbPositionY = totalHeight - totalHeight * (1 - ratio);
                viewScrollBar.setTranslationY(thumbPositionY);
            }
        });
    }

    private GridLayoutManager getRecyclerViewGridLayoutManager() {
        return new GridLayoutManager(mContext, 3) {//每行显示3个item
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                LogUtil.i(TAG, "className:PreviewPadVideoContentFragment methodName:onLayoutCompleted\tlastVisibleItemPosition:" + findLastVisibleItemPosition());
                LogUtil.i(TAG, "className:PreviewPadVideoContentFragment methodName:onLayoutCompleted\titemCount:" + getItemCount());
                // The listener field is read on every layout, so one attached after creation still
                // hears later layouts.
                if (onRecyclerViewLayoutCompleteListener != null)
                    onRecyclerViewLayoutCompleteListener.onLayoutComplete();
            }
        };
    }


    public void setAudioContent(List<CommonVoiceEntity> voicesContentData) {
        this.voicesContentData = voicesContentData;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding releases the player; showing the fragment again restarts nothing.
        if (hidden) {
            VoicePlayerUtil.getInstance().release();//离开界面释放
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stopping releases too, which covers the fragment leaving the screen without being
        // hidden.
        VoicePlayerUtil.getInstance().release();//离开界面释放
    }


    public void setOnRecyclerViewLayoutCompleteListener(OnRecyclerViewLayoutCompleteListener onRecyclerViewLayoutCompleteListener) {
        this.onRecyclerViewLayoutCompleteListener = onRecyclerViewLayoutCompleteListener;
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }


    @Override
    public void onDestroy() {
        // Pending callbacks and messages on the adapter's handler are dropped before super, so
        // none of them run after destroy.
        Handler musicHandler = previewPadAudioAdapter == null ? null : previewPadAudioAdapter.getMusicHandler();
        if (musicHandler != null) {
            musicHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 获取当前的音频课件路径
     */
    public String getCurrentAudioUrl() {
        // Returns an empty string until the view, and with it the adapter, has been created.
        return previewPadAudioAdapter == null ? "" : previewPadAudioAdapter.getCurrentAudioUrl();
    }
}
