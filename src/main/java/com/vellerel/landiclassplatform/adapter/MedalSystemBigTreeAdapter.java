/*
 * Supplies a fixed twenty rows, each inflated from the big-tree branch layout. Binding changes
 * nothing, so every row shows the layout exactly as inflated.
 */
package com.vellerel.landiclassplatform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;

public class MedalSystemBigTreeAdapter extends RecyclerView.Adapter<MedalSystemBigTreeAdapter.Holder> {
    public MedalSystemBigTreeAdapter() {

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_medal_system_big_tree_branch, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count is a constant rather than derived from data, so the list always has twenty
        // rows.
        return 20;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }
}
