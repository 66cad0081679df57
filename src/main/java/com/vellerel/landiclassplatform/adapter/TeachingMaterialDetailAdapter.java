/*
 * Lists the materials of one package, optionally led by a header row with the package poster,
 * title and description. Each material row shows a status tag for learned, selected or neither.
 * Tapping a learned material first shows a notice dialog, and tapping any other material goes
 * straight to teacher selection. Tapping a row's detail text opens the PDF view. The headerNumber
 * offset converts adapter positions to list indexes, and setHeaderData supplies the header's
 * content and refreshes only row 0.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeacherChooseActivity;
import com.vellerel.landiclassplatform.activity.TeachingMaterialPdfActivity;
import com.vellerel.landiclassplatform.entity.MaterialPackageDetailEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageEntity;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.imageview.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class TeachingMaterialDetailAdapter extends RecyclerView.Adapter<TeachingMaterialDetailAdapter.Holder> {
    private static final String TAG = "TeachingMaterialDetailAdapter";
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_MATERIAL = 1;
    private List<MaterialPackageDetailEntity> list;
    private Context context;
    // data to header view
    private TeachingMaterialClassPackageEntity.MaterialClassPackage headerData;

    /**
     * needHeader and headerNumber are always set together in setHeaderNumber, so headerNumber is 1
     * exactly when needHeader is true.
     */
    private boolean needHeader;
    private int headerNumber;

    public TeachingMaterialDetailAdapter(Context context, List<MaterialPackageDetailEntity> courseWareList) {
        this.context = context;
        this.list = courseWareList;
    }

    /**
     * 是否需要头。如果需要，header设置为1，否则设置为0.
     * @param needHeader  是否需要头
     */
    public void setHeaderNumber(boolean needHeader) {
        this.needHeader = needHeader;
        // No notify call is made here, so this should be set before data is shown or be followed
        // by a refresh.
        this.headerNumber = needHeader ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The header and material rows inflate different layouts, and the Holder constructor looks
        // up different views for each.
        if(viewType == VIEW_TYPE_HEADER){
            View view = inflater.inflate(R.layout.item_teacher_material_detail_header, parent, false);
            return new Holder(view, true);
        }else {
            View view = inflater.inflate(R.layout.item_teacher_material_detail, parent, false);
            return new Holder(view, false);
        }
    }

    @Override
    public void onBindViewHolder(TeachingMaterialDetailAdapter.Holder holder, int position) {
        int itemViewType = getItemViewType(position);
        if(itemViewType != VIEW_TYPE_HEADER){
            // With a header, adapter position 1 is list index 0.
            MaterialPackageDetailEntity data = list.get(position - headerNumber);
            boolean isLearned = data.learned;
            boolean isSelected = data.selected;
            // Learned is checked before selected, so a material that is both learned and selected
            // shows the learned tag. The learned and not-learned rows share the same cover image,
            // and only a selected row gets its own cover.
            if (isLearned){
                // 已经学过的教材
                holder.ivBook.setImage(R.drawable.icon_teaching_material_cover_learn);
                holder.ivTeachingMaterialStatus.setImageResource(R.drawable.icon_teaching_material_tag_learned);
            } else if (isSelected){
                // 选中的教材
                holder.ivTeachingMaterialStatus.setImageResource(R.drawable.icon_teaching_material_tag_selected);
                holder.ivBook.setImage(R.drawable.icon_teaching_material_selected);
            }else {
                // 没学过的教材
                holder.ivTeachingMaterialStatus.setImageResource(R.drawable.icon_teaching_material_tag_not_selected);
                holder.ivBook.setImage(R.drawable.icon_teaching_material_cover_learn);
            }
            holder.tvBookName.setText(data.title);
        } else if (headerData != null) {
            holder.ivBook.setImage(headerData.poster);
            holder.tvBookName.setText(headerData.title);
            holder.tvMaterialIntroduce.setText(headerData.description);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (needHeader && position == 0){
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_MATERIAL;
    }

    public class Holder extends RecyclerView.ViewHolder {
        LinearLayout linearLayoutRoot;
        NetworkImageView ivBook;
        TextView tvBookName;
        TextView tvMaterialIntroduce;
        LinearLayout llIntroduce;
        ImageView ivTeachingMaterialStatus;
        TextView tvDetail;

        /**
         * Each holder looks up the shared views first and then the views that only its kind of row
         * has; the views that belong to the other kind stay null.
         */
        public Holder(View itemView, boolean header) {
            super(itemView);

            linearLayoutRoot = itemView.findViewById(R.id.linear_layout_root);
            ivBook = itemView.findViewById(R.id.iv_book);
            tvBookName = itemView.findViewById(R.id.tv_book_name);
            if(header){
                tvMaterialIntroduce = itemView.findViewById(R.id.tv_material_introduce);
                llIntroduce = itemView.findViewById(R.id.ll_introduce);
            } else {
                ivTeachingMaterialStatus = itemView.findViewById(R.id.iv_teaching_material_status);
                tvDetail = itemView.findViewById(R.id.tv_detail);
            }

            // The header also gets this listener, but the type check inside ignores taps on it.
            setMaterialClick(itemView);
            // This must run after tvDetail is looked up, because only material rows have tvDetail
            // and so only they get the detail click.
            setCourseWareClick();
        }

        /**
         * 设置教材的点击事件
         */
        private void setMaterialClick(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    int itemViewType = TeachingMaterialDetailAdapter.this.getItemViewType(position);
                    if (itemViewType == VIEW_TYPE_MATERIAL) {
                        position = position - headerNumber;
                        MaterialPackageDetailEntity materialPackageDetail = list.get(position);
                        // A learned material asks for confirmation first; any other material goes
                        // directly to teacher selection.
                        if (materialPackageDetail.learned){
                            // 如果是已经学习过的课程，给出相应的提示
                            showNoticeDialog(materialPackageDetail);
                        } else {
                            LogUtil.i(TAG, "className:Holder methodName:setMaterialClick onClick\tposition:" + position);
                            goToTeacherChooseActivity(materialPackageDetail);
                        }

                    }
                }
            });
        }

        /**
         * 如果是已经学习过的课程，给出相应的提示
         */
        private void showNoticeDialog(MaterialPackageDetailEntity materialPackageDetail) {
            // If the context check fails, no dialog is shown and nothing opens.
            if (!ActivityValidateUtil.isValideta(context)){
                return;
            }

            DialogUtil.showDialog(context, context.getString(R.string.string_learned_class_notice),
                    context.getString(R.string.string_back), context.getString(R.string.string_continue),
                    new NoticeDialogCallBack(materialPackageDetail), true);
        }

        /**
         * Notice dialog button callback
         */
        private class NoticeDialogCallBack extends MaterialDialog.ButtonCallback {
            /**
             * The entity is captured when the row is tapped, so the dialog acts on that material
             * even if the list is refilled while the dialog is open.
             */
            private MaterialPackageDetailEntity mMaterialClassPackageDetail;
            public NoticeDialogCallBack(MaterialPackageDetailEntity materialPackageDetail) {
                mMaterialClassPackageDetail = materialPackageDetail;
            }

            /**
             * The positive button only dismisses the dialog and stays on this screen.
             */
            @Override
            @Deprecated
            public void onPositive(MaterialDialog dialog) {
                // back
                dialog.dismiss();
            }

            /**
             * The negative button goes on to teacher selection for the captured material.
             */
            @Override
            @Deprecated
            public void onNegative(MaterialDialog dialog) {
                // continue choose
                goToTeacherChooseActivity(mMaterialClassPackageDetail);
            }
        }

        /**
         * 进入到老师选择页面
         */
        private void goToTeacherChooseActivity(MaterialPackageDetailEntity materialPackageDetail) {
            Intent intent = new Intent(context, TeacherChooseActivity.class);
            // The course-set extra is added only when header data was set; otherwise the next
            // screen receives just the material.
            if (headerData != null){
                LogUtil.i(TAG, "className:Holder methodName:setMaterialClick onClick headData is not null");
                intent.putExtra("INTENT_COURSE_SET_DATA", headerData);
            }
            intent.putExtra("INTENT_COURSE_WARE", materialPackageDetail);
            context.startActivity(intent);
        }

        /**
         * 设置课件的点击事件
         */
        private void setCourseWareClick() {
            if (tvDetail != null){
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No type check is needed here, because tvDetail, and with it this
                        // listener, exists only on material rows.
                        int materialPosition = getLayoutPosition() - headerNumber;
                        MaterialPackageDetailEntity materialPackageDetail = list.get(materialPosition);
                        Intent intent = new Intent(context, TeachingMaterialPdfActivity.class);
                        intent.putExtra("INTENT_COURSE_WARE", materialPackageDetail);
                        context.startActivity(intent);
                        LogUtil.i(TAG, "className:Holder methodName:setCourseWareClick onClick\tmaterialPosition:" + materialPosition);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the material count plus headerNumber; a null list yields just headerNumber.
        return list == null ? headerNumber : list.size() + headerNumber;
    }

    /**
     * Null data is logged and the rows are kept; otherwise the held list is cleared, refilled in
     * place and fully refreshed.
     */
    public void setNewData(List<MaterialPackageDetailEntity> data) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (data == null){
            LogUtil.e(TAG, "className:TeachingMaterialDetailAdapter methodName:setNewData data is null");
            return;
        }
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * data to header view
     */
    public void setHeaderData(TeachingMaterialClassPackageEntity.MaterialClassPackage materialClassPackage) {
        // Only row 0 is refreshed, and only when a header is shown; without a header the data is
        // still kept for the teacher-selection extra.
        headerData = materialClassPackage;
        if (needHeader) {
            notifyItemChanged(0);
        }
    }
}
