/*
 * Contract through which a FlowDragLayoutManager hands row placement, reverse layout and recycling
 * of off-screen views to a helper; each layout method receives the manager and the Recycler, and
 * layoutARow also gets a flag for the single-row case.
 */
package com.vellerel.landiclassplatform.widgets.recyclerview.flowdrag;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ILayoutHelper {

    void layoutARow(List<View> line,
                    RecyclerView.Recycler recycler,
                    FlowDragLayoutManager layoutManager, boolean singleRow);


    void layoutReverse(RecyclerView.Recycler recycler, RecyclerView.State state,
                       FlowDragLayoutManager layoutManager);

    void recycleUnvisibleViews(RecyclerView.Recycler recycler, RecyclerView.State state,
                               FlowDragLayoutManager layoutManager);


    void willCalculateUnVisibleViews();


}
