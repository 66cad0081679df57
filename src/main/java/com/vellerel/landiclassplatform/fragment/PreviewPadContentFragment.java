/*
 * Shows preview content in a two-column grid over a background image loaded with Glide. setContent
 * has to be called before the view is created, because initView hands the stored bean to the
 * adapter exactly once. The span lookup gives the first item a full row, the next getCountWord()
 * items half a row each, and every item after them a full row again.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.PreviewPadContentAdapter;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;

public class PreviewPadContentFragment extends BaseFragment {
    private static final String TAG = "PreviewPadContentFragment";
    private ImageView ivBg;
    private RecyclerView recyclerView;
    private PreviewPadContentAdapter contentAdapter;
    private PreviewOldMaterialsEntity.PreviewGoalBean previewContentData;

    public static PreviewPadContentFragment newInstance() {
        return new PreviewPadContentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_pad_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View rootView) {
        ivBg = rootView.findViewById(R.id.iv_bg);
        Glide.with(mContext).load(R.drawable.icon_preview_pad_content_bg).into(ivBg);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The adapter gets whatever previewContentData holds at this moment. setContent called
        // after onViewCreated only updates the field, not this adapter.
        contentAdapter = new PreviewPadContentAdapter(mContext, previewContentData);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with getCountWord() equal to 4, position 0 spans both columns.
                // Positions 1 to 4 span one column each, giving two rows of two. Position 5 onward
                // spans both columns.
                if (position == 0) {
                    return 2;
                } else if (position < (contentAdapter.getCountWord() + 1)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setAdapter(contentAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public void setContent(PreviewOldMaterialsEntity.PreviewGoalBean previewContentData) {
        this.previewContentData = previewContentData;
    }
}
