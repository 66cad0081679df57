/*
 * Item decoration that keeps a spacing value from its constructor and leaves every item offset to
 * the RecyclerView.ItemDecoration default in getItemOffsets.
 */
package com.vellerel.landiclassplatform.widgets.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EqualSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public EqualSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
