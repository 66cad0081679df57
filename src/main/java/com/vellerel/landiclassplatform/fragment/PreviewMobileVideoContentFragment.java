/*
 * Shows a list of short-video entries in a three-column grid. The list given to setVideoContent is
 * passed to the adapter when the view is created, so it has to be set first. The adapter and
 * layout manager are attached only after the first layout pass, once the RecyclerView width is
 * known. A listener can be told each time the grid finishes a layout, and getCurrentVideoUrl asks
 * the adapter for its current item.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.PreviewMobileVideoAdapter;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.interfaces.OnRecyclerViewLayoutCompleteListener;

import java.util.List;

/**
 * 类描述：短视频
 */
public class PreviewMobileVideoContentFragment extends BaseFragment {
    private static final String TAG = "PreviewPadVideoContentFragment";
    private RecyclerView recyclerView;
    private List<CommonVideoEntity> videosContentData;
    private PreviewMobileVideoAdapter previewMobileVideoAdapter;
    private GridLayoutManager gridLayoutManager;
    public OnRecyclerViewLayoutCompleteListener onRecyclerViewLayoutCompleteListener;
    private int lastRange;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_mobile_video_content, container, false);
    }

    public static PreviewMobileVideoContentFragment newInstance() {
        return new PreviewMobileVideoContentFragment();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        setRecyclerView();
    }

    private void setRecyclerView() {
        previewMobileVideoAdapter = new PreviewMobileVideoAdapter(this, mContext, videosContentData);
        gridLayoutManager = new GridLayoutManager(mContext, 3) {//每行显示3个item
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // The listener field is read on every layout, so one set after the view exists
                // still gets later callbacks.
                if (onRecyclerViewLayoutCompleteListener != null)
                    onRecyclerViewLayoutCompleteListener.onLayoutComplete();
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes this run only once; waiting for global layout means
                // getWidth returns the measured width instead of 0.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int recyclerViewWidth = recyclerView.getWidth();
                previewMobileVideoAdapter.setRecyclerViewWidth(recyclerViewWidth);
                // The adapter gets the width before it is attached, so the first bind already has
                // it.
                recyclerView.setAdapter(previewMobileVideoAdapter);
                recyclerView.setLayoutManager(gridLayoutManager);
            }
        });

    }


    public void setVideoContent(List<CommonVideoEntity> videosContentData) {
        this.videosContentData = videosContentData;
    }

    public GridLayoutManager getGridLayoutManager() {
        // Null before onViewCreated; it becomes the RecyclerView's manager only after the first
        // global layout.
        return gridLayoutManager;
    }

    public void setOnRecyclerViewLayoutCompleteListener(OnRecyclerViewLayoutCompleteListener onRecyclerViewLayoutCompleteListener) {
        this.onRecyclerViewLayoutCompleteListener = onRecyclerViewLayoutCompleteListener;
    }

    /**
     * 获取当前的视频课件路径
     */
    public String getCurrentVideoUrl() {
        // Returns an empty string until the view, and with it the adapter, has been created.
        return previewMobileVideoAdapter == null ? "" : previewMobileVideoAdapter.getCurrentVideoUrl();
    }
}
