/*
 * Lists teachers in a grid-like list where each row shows an avatar and nickname, and rows whose
 * teacher cannot be booked are greyed out and tagged. Tapping a row opens the time-choosing screen
 * with the course set, the material and that row's teacher as extras. The course set and material
 * come from setTeachingData, so that call must come before a tap; otherwise the extras carry null.
 * setNewData swaps the rows in place and refreshes the whole list.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingTimeChooseActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.MaterialPackageDetailEntity;
import com.vellerel.landiclassplatform.entity.TeachingAvailableEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageEntity;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.imageview.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class TeachingAvailableAdapter extends RecyclerView.Adapter<TeachingAvailableAdapter.Holder> {
    private final static String TAG = "TeachingAvailableAdapter";
    /**
     * The constructor keeps the caller's list object, and setNewData clears and refills that same
     * object, so the caller's list changes with it.
     */
    private List<TeachingAvailableEntity.TeachingAvailable> list;
    private Context context;
    private MaterialPackageDetailEntity materialData;
    private TeachingMaterialClassPackageEntity.MaterialClassPackage courseSetData;
    /**
     * These ids are only assigned when the matching argument is non-null, so a null argument
     * leaves the previous id in place; here they are used only in setTeachingData's log line.
     */
    private String courseSetId;
    private String materialId;

    public TeachingAvailableAdapter(Context context,
                                    List<TeachingAvailableEntity.TeachingAvailable> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.item_teacher_available,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TeachingAvailableEntity.TeachingAvailable data=list.get(position);
        // book_available picks one of two looks: true hides the tag and uses a white background
        // with grey_4 text, while false shows the tag and uses a light grey background with
        // lighter grey text.
        boolean flag=data.book_available;
        holder.ivHeader.setImage(data.avatar);
        holder.tvName.setText(data.nickname);
        holder.ivTag.setVisibility(flag? View.GONE:View.VISIBLE);
        holder.tvName.setBackgroundColor(flag? Color.WHITE:Color.parseColor("#eeeeee"));
        holder.tvName.setTextColor(flag?ContextCompat.getColor(MyApplication.getInstance(), R.color.grey_4):Color.parseColor("#999999"));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the view can be attached before any data arrives.
        return list==null?0:list.size();
    }

    public void setNewData(List<TeachingAvailableEntity.TeachingAvailable> data){
        if(list==null){
            list=new ArrayList<>();
        }
        // Null data is logged and the current rows stay as they are; an empty list instead shows a
        // toast and still clears the rows below.
        if(data==null){
            LogUtil.e(TAG,"className:TeachingAvailableAdapter methodName:setNewData data is null");
            return ;
        }
        if(data.size()==0){
            ToastUtil.showLong("当前没有可以选择的老师哦~");
        }
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setTeachingData( TeachingMaterialClassPackageEntity.MaterialClassPackage courseSetData,
                                 MaterialPackageDetailEntity materialData){
        this.courseSetData=courseSetData;
        this.materialData=materialData;
        if(courseSetData!=null){
            courseSetId=courseSetData.id;
        }
        if(materialData!=null){
            materialId=materialData.id;
        }
        LogUtil.i(TAG,"className:TeachingAvailableAdapter methodName:setTeachingData\tcourseSetId:"+courseSetId+"\tmaterialId:"+materialId);
    }
    /**
     * Holder finds its three views once and sizes them for the screen, and its click reads the
     * row's entry at tap time.
     */
    public class Holder extends RecyclerView.ViewHolder{
        NetworkImageView ivHeader;
        ImageView ivTag;
        TextView tvName;

        public Holder(View itemView) {
            super(itemView);

            ivHeader=itemView.findViewById(R.id.iv_header);
            ivTag=itemView.findViewById(R.id.iv_tag);
            tvName=itemView.findViewById(R.id.tv_name);
            // Sizing runs when the holder is created, not when it is bound, so each recycled view
            // is resized only once.
            modifyItemSize();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no header row here, so the layout position is used directly as the
                    // list index.
                    int position=getLayoutPosition();
                    TeachingAvailableEntity.TeachingAvailable data=list.get(position);
                    // The booking flag is only logged; the time-choosing screen opens for every
                    // row.
                    boolean flag=data.book_available;
                    LogUtil.i(TAG,"className:Holder methodName:TeachingAvailableAdapter onClick\tposition:"+position+"\tbookAvailable:"+flag);
                    Intent intent=new Intent(context, TeachingTimeChooseActivity.class);
                    intent.putExtra("INTENT_COURSE_SET_INFO",courseSetData);
                    intent.putExtra("INTENT_MATERIAL_INFO",materialData);
                    intent.putExtra("INTENT_TEACHER_INFO",data);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * 修改选课模块item的大小
         */
        private void modifyItemSize() {
            int width = DeviceUtil.getDeviceWidth();
            // The cast requires the avatar's parent in item_teacher_available to be a FrameLayout,
            // and the name's parent to be a LinearLayout, or a ClassCastException is thrown.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
            // The avatar is a square whose side is a fixed fraction of the device width, and the
            // cast drops the fraction: for a width of 1080 px, 0.29333 × 1080 = 316.8, which gives
            // 316 px. The name label is set to the same width.
            int widthNew = (int) (0.29333333333333333 * width);
            layoutParams.width = widthNew;
            layoutParams.height = widthNew;
            ivHeader.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tvName.getLayoutParams();
            layoutParams1.width = widthNew;
            tvName.setLayoutParams(layoutParams1);
        }
    }

}
