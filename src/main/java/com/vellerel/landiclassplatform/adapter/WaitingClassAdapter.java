/*
 * Binds upcoming-class entries into cards that show start and end time, class, material and
 * teacher names, an enter-class button when allowed, and a cover image. Each bind also queues the
 * material's videos for download and records each video's address by id, using video_sm when
 * present and video otherwise. A no-wifi toast is shown at most once per adapter instance. The
 * cover's height snaps to one of two dimension-resource heights, whichever aspect ratio the loaded
 * image is closer to, using ratios computed once in the constructor. Each holder wires two
 * buttons: preview opens PdfActivity with the materials serialized to JSON, and enter-class hands
 * the entry to a new MainListAdapter's goToClass.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.PdfActivity;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.utils.DateUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.video.VideoDownloadManager;

import java.util.ArrayList;

/**
 * The adapter keeps the list reference it is given; setNewData swaps that reference rather than
 * merging into it.
 */
public class WaitingClassAdapter extends RecyclerView.Adapter<WaitingClassAdapter.Holder>{

    private ArrayList<CommonResultEntity> list;
    private Context context;


    private float dimenHeightLow;//矮图的高度
    private float dimenHeightTall;//高图的高度

    /**
     * Height-to-width ratios of the low and tall cover slots. They are set in the constructor and
     * compared against each loaded image in onResourceReady.
     */
    private float ratioLow;
    private float ratioTall;
    private Fragment fragment;

    private final static String TAG="WaitingClassAdapter";

    /**
     * Set after the first no-wifi toast, so later binds in this adapter instance stay silent.
     */
    private boolean isShowNoWifiNotice;
    public WaitingClassAdapter(Context context,ArrayList<CommonResultEntity> list){
        this.context=context;
        this.list=list;
        // This must run before any bind, because the cover callback reads the ratios and heights
        // set here.
        initialImageRatio();
    }

    private void initialImageRatio() {
        //初始化矮图和高图的高宽比
        Resources res = context.getResources();
        float width=res.getDimension(R.dimen.dimen_class_image_width);
        dimenHeightLow=res.getDimension(R.dimen.dimen_class_image_height_low);
        dimenHeightTall=res.getDimension(R.dimen.dimen_class_image_height_tall);
        // For example, a width of 100 with a low height of 60 and a tall height of 120 gives
        // ratioLow 0.6 and ratioTall 1.2.
        ratioLow=dimenHeightLow/width;
        ratioTall=dimenHeightTall/width;

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup pViewGroup, int pI) {
        return new Holder(LayoutInflater.from(pViewGroup.getContext()).inflate(R.layout.item_home_class_waiting,pViewGroup,false));

    }

    @Override
    public void onBindViewHolder(Holder pHolder, int pI) {
        LogUtil.i(TAG,"WaitingClassAdapter onBindViewHolder\t:"+pI);
        CommonResultEntity commonResultEntity = list.get(pI);
        String timeFormat=getTimeFormat(commonResultEntity.begin_time);
        LogUtil.i(TAG,"WaitingClassAdapter onBindViewHolder	timeFormat:"+timeFormat);
        pHolder.tvClassTime.setText(timeFormat);
        pHolder.tvClassName.setText(commonResultEntity.materials.cname);
        pHolder.tvMaterialName.setText(commonResultEntity.materials.mname);
        pHolder.tvTeacherName.setText(commonResultEntity.teacher.nickname);
        // The enter-class button is hidden with GONE rather than INVISIBLE, so it takes no space
        // when entry is not allowed.
        boolean can_enter_class=commonResultEntity.can_enter_class;
        pHolder.tvClass.setVisibility(can_enter_class ? View.VISIBLE : View.GONE);
        // This runs on every bind, including rebinds when a row scrolls back into view, so the
        // same videos are handed to the managers again.
        startDownload(commonResultEntity);
        setMaterialCover(pHolder.ivMaterial,commonResultEntity.materials.pic);
    }

    /**
     * 下载视频
     */
    private void startDownload(CommonResultEntity pEntity) {
        LogUtil.i(TAG,"WaitingClassAdapter Method startDownload");
        // The toast is only a notice: downloads are still queued below whether or not wifi is
        // connected.
        if (!isShowNoWifiNotice&&!DeviceUtil.isWifiConnected()){
            isShowNoWifiNotice=true;
            ToastUtil.showShort(context.getString(R.string.string_java_no_wifi_download));
        }
        ArrayList<CommonVideoEntity> mVideoEntityArrayList = pEntity.materials.videos;
        // A null or empty video list queues nothing.
        if (null==mVideoEntityArrayList||mVideoEntityArrayList.size()==0){
            LogUtil.w(TAG,"WaitingClassAdapter Method startDownload mVideoEntityArrayList size is zero");
            return;
        }
        for(CommonVideoEntity videoEntity:mVideoEntityArrayList){
            setVideoUrl(videoEntity);
        }
    }

    /**
     * 设置视频的url，优先使用video_sm
     */
    private void setVideoUrl(CommonVideoEntity pVideoEntity){
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to video,
        // which is passed on without a check.
        if (TextUtils.isEmpty(pVideoEntity.video_sm)){
            LogUtil.e(TAG,"id:"+pVideoEntity.id+" video_sm is null");
            LogUtil.i(TAG,"MainListAdapter setVideoUrl	videoEntity.video:"+pVideoEntity.video);
            VideoAddressManager.getInstance().put(pVideoEntity.id,pVideoEntity.video);
            VideoDownloadManager.getInstance().addPath(context,pVideoEntity.video);
        }else{
            LogUtil.i(TAG,"MainListAdapter setVideoUrl	videoEntity.video_sm:"+pVideoEntity.video_sm);
            VideoAddressManager.getInstance().put(pVideoEntity.id,pVideoEntity.video_sm);
            VideoDownloadManager.getInstance().addPath(context,pVideoEntity.video_sm);
        }
    }

    /**
     * 将时间戳转换成 当前星期（周X）、是那一天（今日或者显示具体时间）、上课、下课
     */
    private String getTimeFormat(String pBegin_time){
        StringBuilder stringBuilder=new StringBuilder();
        // The begin time arrives as seconds in a string and is scaled to milliseconds for the date
        // helpers; for example "90" becomes 90000.
        long begin_time = NumberUtil.toLong(pBegin_time)*1000;
        //给定一个时间戳，计算出这个时间戳对应的星期
        //计算周几
        String week = DateUtil.getWeek(begin_time);
        //通过这个时间戳计算是今天（1）还是明天（2）
        int whichDay = DateUtil.isWhichDay(String.valueOf(begin_time));
        //1是今天，2是明天
        if (1==whichDay){
            // Today and tomorrow show the weekday plus a label in parentheses, giving for example
            // "<week>\t(今日)\t14:00-14:30".
            stringBuilder.append(week);
            stringBuilder.append("\t");
            stringBuilder.append("(");
            stringBuilder.append("今日");
            stringBuilder.append(")");
        }else if (2==whichDay){
            stringBuilder.append(week);
            stringBuilder.append("\t");
            stringBuilder.append("(");
            stringBuilder.append("明日");
            stringBuilder.append(")");
        }else{
            // Any other day shows the full date instead, and the weekday is not included.
            stringBuilder.append(TimeUtil.getDateTimeString(begin_time, "yyyy-MM-dd"));
        }
        stringBuilder.append("\t");

        String classBegin = TimeUtil.getDateTimeString(begin_time, "HH:mm");
        // The end time is always the start plus 30 minutes (1000*30*60 = 1,800,000 ms), so a 14:00
        // start prints "14:00-14:30".
        String classEnd = TimeUtil.getDateTimeString(begin_time+1000*30*60, "HH:mm");
        stringBuilder.append(classBegin).append("-").append(classEnd);
        return stringBuilder.toString();
    }

    public void setMaterialCover(ImageView pMaterialCover, String pUrl) {
        // If the context is not valid for Glide, no load is started and the view is left
        // unchanged.
        if (GlideUtil.isValidContextForGlide(context)) {

            // A target bound to the view is used so the view height can be set from the loaded
            // image before the drawable is shown.
            Glide.with(context).load(pUrl).error(R.drawable.ic_class_item_material_placeholder).placeholder(R.drawable.ic_class_item_material_placeholder).into(new GlideDrawableImageViewTarget(pMaterialCover) {
                @Override
                public void onResourceReady(GlideDrawable pResource, GlideAnimation<? super GlideDrawable> pGlideAnimation) {
                    LogUtil.i(TAG,"WaitingClassAdapter Method onResourceReady");
                    int intrinsicWidth = pResource.getIntrinsicWidth();
                    int intrinsicHeight = pResource.getIntrinsicHeight();
                    LogUtil.i(TAG,"WaitingClassAdapter onResourceReady	intrinsicWidth:"+intrinsicWidth+"	intrinsicHeight:"+intrinsicHeight);
                    //原图高宽比
                    double ratio=intrinsicHeight/(double)intrinsicWidth;
                    //比较原图高宽比更接近高图还是矮图的比例
                    double abs = Math.abs(ratio - ratioTall);
                    // For example, with ratioLow 0.6 and ratioTall 1.2, a 200x300 image has a
                    // ratio of 1.5, which gives 0.3 against 0.9, so it is treated as tall. An
                    // exact tie falls to the low height.
                    double abs2 = Math.abs(ratio - ratioLow);
                    // The cast requires the cover's parent in the item layout to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)pMaterialCover.getLayoutParams();
                    if (abs<abs2){
                        //高图，使用高图的高度
                        LogUtil.i(TAG,"WaitingClassAdapter Method onResourceReady is tall image");
                        layoutParams.height=(int)dimenHeightTall;
                    }else{
                        LogUtil.i(TAG,"WaitingClassAdapter Method onResourceReady is slow image");
                        //矮图，使用矮图的高度
                        layoutParams.height=(int)dimenHeightLow;
                    }
                    pMaterialCover.setLayoutParams(layoutParams);
                    pMaterialCover.requestLayout();
                    // The parent call shows the drawable only after the height is fixed, so the
                    // image appears at its final slot size.
                    super.onResourceReady(pResource, pGlideAnimation);
                }
            });



        }
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    /**
     * The list reference is replaced and every row is redrawn; there is no per-item diff.
     */
    public void setNewData(ArrayList<CommonResultEntity> pList) {
        list=pList;
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder{
        TextView tvType;
        TextView tvClassTime;
        ImageView ivMaterial;
        TextView tvClassName;
        TextView tvMaterialName;
        TextView tvTeacherName;
        TextView tvClass;
        TextView tvPreview;

        public Holder(View itemView) {
            super(itemView);
            tvType=itemView.findViewById(R.id.tv_type);
            tvClassTime=itemView.findViewById(R.id.tv_class_time);
            ivMaterial=itemView.findViewById(R.id.iv_material);
            tvClassName=itemView.findViewById(R.id.tv_class_name);
            tvMaterialName=itemView.findViewById(R.id.tv_material_name);
            tvTeacherName=itemView.findViewById(R.id.tv_teacher_name);
            tvClass=itemView.findViewById(R.id.tv_class);
            tvPreview=itemView.findViewById(R.id.tv_preview);

            // The listeners are attached once per holder. They read the position at click time, so
            // they always act on the entry the holder currently shows.
            classClick();
            previewClick();
        }

        private void previewClick() {
            tvPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getLayoutPosition();
                    CommonResultEntity commonResultEntity = list.get(adapterPosition);
                    CommonMaterialEntity materials = commonResultEntity.materials;
                    String prev_mdl=materials.prev_mdl;
                    ArrayList<CommonVideoEntity> preview_videos = materials.preview_videos;
                    // The preview opens only if there is a preview document name, or at least one
                    // preview video whose video field is non-empty; otherwise the click is logged
                    // and ignored.
                    if (TextUtils.isEmpty(prev_mdl)&&(preview_videos==null||preview_videos.size()==0||!verified(preview_videos))){
                        LogUtil.e(TAG,"className:"+Holder.class.getSimpleName()+" methodName:onClick	当前没有预习的pdf和视频");
                        return;
                    }
                    Intent intent = new Intent(context, PdfActivity.class);
                    // The whole materials object travels as JSON under "dataStr", together with
                    // the class id, mid and source "3".
                    String dataStr = new Gson().toJson(materials);
                    intent.putExtra("dataStr",dataStr);
                    String class_id = commonResultEntity.id;
                    intent.putExtra("class_id",class_id);
                    intent.putExtra("mid",materials.mid);
                    intent.putExtra("source","3");
                    context.startActivity(intent);
                }
            });
        }

        /**
         * This returns true at the first preview video with a non-empty video field. An empty list
         * returns false.
         */
        private boolean verified(ArrayList<CommonVideoEntity> preview_videos) {
            for (CommonVideoEntity videoEntity:preview_videos){
                if (!TextUtils.isEmpty(videoEntity.video)){
                    return true;
                }
            }

            return false;
        }

        private void classClick() {
            tvClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getLayoutPosition();
                    CommonResultEntity commonResultEntity = list.get(adapterPosition);
                    // A new MainListAdapter is built with this adapter's context on each click,
                    // and only its goToClass is used to enter the class.
                    MainListAdapter mainListAdapter = new MainListAdapter(context);
                    mainListAdapter.goToClass(commonResultEntity);
                }
            });
        }
    }
}
