/*
 * Binds a list of CommonResultEntity records to rows of the item_home_class_finished layout,
 * filling in class name, material name, begin time and a cover image loaded with Glide. At
 * construction it reads three dimension resources and precomputes two height-to-width ratios. When
 * each cover finishes loading, the image's own height-to-width ratio is compared with both, and
 * the image view's height is set to whichever of the two dimension heights is the closer match.
 * Each holder also wires a click on its micro-class label; the click looks up the tapped row and
 * shows a toast when that record has no micro lesson.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;

import java.util.List;

public class MakeupClassAdapter extends RecyclerView.Adapter<MakeupClassAdapter.Holder> {
    private Context context;
    private List<CommonResultEntity> list;
    private Resources resources;

    /**
     * Height-to-width ratios of the low and tall cover slots. They are set once in
     * initialImageRatio and compared against each loaded image's ratio in setMaterialCover.
     */
    private float ratioLow;
    private float ratioTall;
    /**
     * Pixel heights the cover view is set to; which one applies is chosen per image.
     */
    private float dimenHeightLow;
    private float dimenHeightTall;

    public MakeupClassAdapter(Context context, List<CommonResultEntity> voicesContentList) {
        this.context = context;
        this.list = voicesContentList;
        this.resources = context.getResources();
        initialImageRatio();
    }

    /**
     * Both ratios share one width. For example, a 100 px width with 75 px low and 140 px tall
     * heights gives ratioLow 0.75 and ratioTall 1.4.
     */
    private void initialImageRatio() {
        Resources resources = context.getResources();
        float widthConstant = resources.getDimension(R.dimen.dimen_class_image_width);
        dimenHeightLow = resources.getDimension(R.dimen.dimen_class_image_height_low);
        dimenHeightTall = resources.getDimension(R.dimen.dimen_class_image_height_tall);
        ratioLow = dimenHeightLow / widthConstant;
        ratioTall = dimenHeightTall / widthConstant;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the XML layout params apply while
        // RecyclerView adds the view itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_class_finished, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CommonResultEntity commonResultEntity = list.get(position);
        holder.tvClassName.setText(commonResultEntity.materials.cname);
        holder.tvMaterialName.setText(commonResultEntity.materials.mname);
        holder.tvTeacherTime.setText(commonResultEntity.begin_time);
        setMaterialCover(holder.ivMaterial, commonResultEntity.materials.pic);
        // The top item row is hidden on every bind, so no row in this list shows it.
        holder.llClassTopItem.setVisibility(View.GONE);
        boolean hasMicroClass = commonResultEntity.has_micro_lesson;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivMaterial;
        private LinearLayout llClassTopItem;
        private TextView tvMicroClassBottom;
        private TextView tvFinishedPreview;
        private TextView tvClassName;
        private TextView tvMaterialName;
        private TextView tvTeacherTime;
        private ImageView ivAlreadyMakeup;

        public Holder(View view) {
            super(view);
            ivMaterial = (ImageView) view.findViewById(R.id.iv_material);
            llClassTopItem = (LinearLayout) view.findViewById(R.id.ll_class_top_item);
            tvMicroClassBottom = (TextView) view.findViewById(R.id.tv_micro_class_bottom);
            tvFinishedPreview = (TextView) view.findViewById(R.id.tv_finished_preview);
            tvClassName = (TextView) view.findViewById(R.id.tv_class_name);
            tvMaterialName = (TextView) view.findViewById(R.id.tv_material_name);
            tvTeacherTime = (TextView) view.findViewById(R.id.tv_teacher_time);
            ivAlreadyMakeup = (ImageView) view.findViewById(R.id.iv_already_makeup);
            // Listeners are attached once per holder rather than on each bind. The row is read at
            // click time through getLayoutPosition, so a recycled holder acts on the row it
            // currently shows.
            previewClick();
            microClassClick();
        }

        private void previewClick() {
            tvFinishedPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = getLayoutPosition();
                }
            });
        }

        private void microClassClick() {
            tvMicroClassBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = getLayoutPosition();
                    CommonResultEntity commonResultEntity = list.get(layoutPosition);
                    boolean hasMicroClass = commonResultEntity.has_micro_lesson;
                    if (!hasMicroClass) {
                        ToastUtil.showShort(context.getString(R.string.string_no_micro_class));
                    }
                }
            });
        }

    }

    /**
     * Glide is called only for a context the helper accepts. The error and placeholder use the
     * same drawable. A target bound to the view is used so the slot can be resized before the image is shown.
     */
    public void setMaterialCover(ImageView ivMaterial, String pic) {
        // Loading happens only when the helper accepts the context; otherwise no request is made
        // for this view.
        if (GlideUtil.isValidContextForGlide(context)) {
            Glide.with(context).load(pic).error(R.drawable.ic_class_item_material_placeholder)
                    .placeholder(R.drawable.ic_class_item_material_placeholder).into(new GlideDrawableImageViewTarget(ivMaterial) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                    int width = resource.getIntrinsicWidth();//原图宽度
                    int height = resource.getIntrinsicHeight();//原图高度
                    // For example, a 300 px wide, 400 px high image gives 1.333. Against 0.75 and
                    // 1.4, the differences are 0.583 and 0.067, so the tall height wins. A zero
                    // width makes the ratio infinite or NaN, every comparison below is false, and
                    // the low height is used.
                    double realRatio = (double) height / (double) width;//原图宽高比

                    //Calculated ratio
                    double standardTallRate = ratioTall;
                    double standardLowRate = ratioLow;
                    double differenceTall = Math.abs(realRatio - standardTallRate);//差值（高）
                    double differenceLow = Math.abs(realRatio - standardLowRate);//差值（低）

                    //Set image height according to ratio
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMaterial.getLayoutParams();
                    // Ties fall to the low height, because only a strictly smaller tall difference
                    // picks the tall one.
                    if (differenceTall < differenceLow)
                        layoutParams.height = (int) dimenHeightTall;//直接设置px
                    else
                        layoutParams.height = (int) dimenHeightLow;
                    // The cast requires the cover view's parent in the layout to be a
                    // RelativeLayout. The height is changed before the superclass shows the
                    // drawable, so the image appears already in its resized slot.
                    ivMaterial.setLayoutParams(layoutParams);
                    ivMaterial.requestLayout();
                    super.onResourceReady(resource, glideAnimation);
                }
            });
        }
    }
}
