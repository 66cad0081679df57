/*
 * Shows preview content in a two-column grid. The first getCountWord() items take one column each
 * and every later item spans the full width, while a count of zero makes every item full width.
 * Content must be passed through setContent before the view is created, since initView builds the
 * adapter with it.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.PreviewMobileContentAdapter;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;

public class PreviewMobileContentFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private PreviewMobileContentAdapter contentAdapter;
    private PreviewOldMaterialsEntity.PreviewGoalBean previewContentData;
    private ImageView ivBg;

    public static PreviewMobileContentFragment newInstance() {
        PreviewMobileContentFragment fragment = new PreviewMobileContentFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_mobile_content, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Built with whatever setContent stored beforehand; the value may be null if setContent
        // was never called.
        contentAdapter = new PreviewMobileContentAdapter(mContext, previewContentData);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: countWord 3 puts positions 0 to 2 two per row, and position 3 onward
                // fills each row alone; countWord 0 returns 2 for every position.
                int countWord = contentAdapter.getCountWord();
                if (countWord == 0) {
                    return 2;
                }
                if (position < countWord) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setAdapter(contentAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }


    /**
     * Only stores the value; it is read once, when initView creates the adapter.
     */
    public void setContent(PreviewOldMaterialsEntity.PreviewGoalBean previewContentData) {
        this.previewContentData = previewContentData;
    }
}
