/*
 * Shows a list of theme names where one entry is marked as selected: it gets dark text and a
 * visible side marker, and the others are greyed. setThemeData installs the list, marks the
 * starting index and redraws everything. Tapping a row moves the selection: every entry's flag is
 * cleared, the tapped one is set, the optional listener gets its name, and the list is redrawn.
 * The selection is kept in two places, each ThemeData.isSelected flag and lastThemePosition, and
 * the click handler reads lastThemePosition to ignore a tap on the current row.
 */
package com.vellerel.landiclassplatform.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingMaterialDetailActivity;

import java.util.List;

public class TeachingMaterialThemeAdapter extends RecyclerView.Adapter<TeachingMaterialThemeAdapter.Holder> {

    private List<TeachingMaterialDetailActivity.ThemeData> themeNameList;
    /**
     * Index of the selected theme. A tap on this index returns early, so the listener is not
     * called again for a theme that is already chosen.
     */
    private int lastThemePosition = 0;
    public OnThemeClickListener onThemeClickListener;

    @Override
    public Holder onCreateViewHolder(ViewGroup pParent, int pI) {
        return new Holder(LayoutInflater.from(pParent.getContext()).inflate(R.layout.item_teaching_material_theme,pParent,false));
    }

    @Override
    public void onBindViewHolder(Holder pHolder, int pI) {
        TeachingMaterialDetailActivity.ThemeData themeData = themeNameList.get(pI);
        boolean selected = themeData.isSelected;
        pHolder.tvThemeName.setText(themeData.themeName);
        // Both branches set the text colour and the marker visibility, so a recycled holder never
        // keeps the look of the row it showed before.
        pHolder.tvThemeName.setTextColor(selected? Color.parseColor("#333333") : Color.parseColor("#bbbbbb"));
        pHolder.viewLeft.setVisibility(selected ? View.VISIBLE : View.GONE);


    }

    @Override
    public int getItemCount() {
        return themeNameList ==null ? 0 : themeNameList.size();
    }
    public void setThemeData(List<TeachingMaterialDetailActivity.ThemeData> themeNameList,int lastThemePosition){
        this.lastThemePosition=lastThemePosition;
        this.themeNameList = themeNameList;
        // The list must be non-null and lastThemePosition a valid index, or get throws. Only this
        // entry's flag is set true; flags already set on other entries stay as they are.
        this.themeNameList.get(lastThemePosition).isSelected=true;
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder{
        public View viewLeft;
        public TextView tvThemeName;

        public Holder(View itemView) {
            super(itemView);
            viewLeft=itemView.findViewById(R.id.view);
            tvThemeName = itemView.findViewById(R.id.tv_theme_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current position is read at tap time, so a recycled holder acts on
                    // the row it now shows.
                    int lastPosition=getLayoutPosition();
                    if (lastPosition==lastThemePosition){
                       return;
                    }
                    TeachingMaterialDetailActivity.ThemeData themeData = themeNameList.get(lastPosition);
                    for (TeachingMaterialDetailActivity.ThemeData r:themeNameList){
                        r.isSelected=false;
                    }
                    themeData.isSelected=true;
                    if (onThemeClickListener != null){
                        // The listener runs after the flags change but before lastThemePosition
                        // moves and the list redraws.
                        onThemeClickListener.onThemeClick(themeData.themeName);
                    }
                    lastThemePosition=lastPosition;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setOnThemeClickListener(OnThemeClickListener listener){
        onThemeClickListener = listener;
    }
    public interface OnThemeClickListener{
        void onThemeClick(String themeName);
    }

}
