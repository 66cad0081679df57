/*
 * Shows audio entries in a four-column grid and releases the shared voice player when the fragment
 * is hidden or stopped. Data must be handed in through setAudioContent before the view is created,
 * because setRecyclerView builds the adapter with the list at that moment. The layout manager and
 * adapter are attached only after the first global layout, once the RecyclerView's measured height
 * and width have been given to the adapter. From then on, an optional listener is told after each
 * layout pass. onDestroy clears pending messages on the adapter's music handler.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.PreviewMobileAudioAdapter;
import com.vellerel.landiclassplatform.entity.CommonVoiceEntity;
import com.vellerel.landiclassplatform.interfaces.OnRecyclerViewLayoutCompleteListener;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class PreviewMobileAudioContentFragment extends BaseFragment {
    private final static String TAG = "PreviewPadAudioContentFragment";
    private RecyclerView recyclerView;
    private PreviewMobileAudioAdapter previewMobileAudioAdapter;
    private GridLayoutManager mGridLayoutManager;
    private List<CommonVoiceEntity> voicesContentData;
    private FrameLayout flRVContainer;
    /**
     * Public and also settable through the setter; it is called after every completed layout pass,
     * not only the first.
     */
    public OnRecyclerViewLayoutCompleteListener onRecyclerViewLayoutCompleteListener;

    public static PreviewMobileAudioContentFragment newInstance() {
        PreviewMobileAudioContentFragment fragment = new PreviewMobileAudioContentFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_mobile_audio_content, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        setRecyclerView();

    }

    private void setRecyclerView() {
        previewMobileAudioAdapter = new PreviewMobileAudioAdapter(mContext, voicesContentData);
        // Four items per row, each taking one span.
        mGridLayoutManager = new GridLayoutManager(mContext, 4) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (onRecyclerViewLayoutCompleteListener != null) {
                    onRecyclerViewLayoutCompleteListener.onLayoutComplete();
                }
            }
        };
        //计算recycler view高度
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this runs once; otherwise each later layout would hand the
                // adapter new sizes and reattach it.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int measuredHeight = recyclerView.getHeight();
                int measuredWidth = recyclerView.getWidth();
                //设置adapter需要的高度
                previewMobileAudioAdapter.setRecyclerViewHeight(measuredHeight);
                previewMobileAudioAdapter.setRecyclerViewWidth(measuredWidth);
                LogUtil.i(TAG, "className:PreviewMobileAudioContentFragment methodName:onGlobalLayout" + "\t" + "height:" + measuredHeight);
                recyclerView.setLayoutManager(mGridLayoutManager);
                recyclerView.setAdapter(previewMobileAudioAdapter);
            }
        });
    }

    /**
     * Only stores the reference; calling this after the view exists does not change the adapter,
     * which already holds the earlier list.
     */
    public void setAudioContent(List<CommonVoiceEntity> voicesContentData) {
        this.voicesContentData = voicesContentData;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the fragment releases the player, in the same way as onStop.
            VoicePlayerUtil.getInstance().release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        VoicePlayerUtil.getInstance().release();
    }

    @Override
    public void onDestroy() {
        // The adapter is null if the view was never created, in which case there is nothing to
        // clear.
        Handler musicHandler = previewMobileAudioAdapter == null ? null : previewMobileAudioAdapter.getMusicHandler();
        if (musicHandler != null) {
            musicHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public String getCurrentAudioUrl() {
        // Returns an empty string until the adapter exists.
        return previewMobileAudioAdapter == null ? "" : previewMobileAudioAdapter.getCurrentAudioUrl();
    }

    public void setOnRecyclerViewLayoutCompleteListener(OnRecyclerViewLayoutCompleteListener onRecyclerViewLayoutCompleteListener) {
        this.onRecyclerViewLayoutCompleteListener = onRecyclerViewLayoutCompleteListener;
    }

    /**
     * Null until the view has been created.
     */
    public GridLayoutManager getGridLayoutManager() {
        return mGridLayoutManager;
    }
}
