/*
 * Shows video cover thumbnails in a list and opens PreviewVideoActivity for the one tapped. Each
 * bind sizes the item from the RecyclerView width given through setRecyclerViewWidth, scaling a
 * 498-wide design in which an item is 160 wide. Each bind also draws a highlight border on the
 * entity whose isPlaying flag is set. A tap, rate-limited to one per second, sets isPlaying on
 * that entity only and refreshes the list. It then starts the activity through the fragment with
 * the video URL, cover URL and position, and keeps the URL for getCurrentVideoUrl.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.PreviewVideoActivity;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.RoundedFrameLayout;

import java.util.List;

public class PreviewMobileVideoAdapter extends RecyclerView.Adapter<PreviewMobileVideoAdapter.Holder> {
    private static final String TAG = "PreviewPadVideoAdapter";
    private final List<CommonVideoEntity> videoContentList;
    private Context context;
    private String currentVideoUrl;
    private int countTotal;
    private Fragment fragment;
    /**
     * Pixel width of the RecyclerView, set from outside. It stays 0 until setRecyclerViewWidth is
     * called, and then every size computed in setImgContainer is 0.
     */
    private int width;
    /**
     * Design-space sizes. The ratios in setImgContainer are derived from the 160 item width:
     * 90/160 = 0.5625, 30/160 = 0.1875 and 15/160 = 0.09375.
     */
    private final double iteImgWidth = 160;
    private final double itemImgHeight = 90;
    private final double totalWidth = 498;
    private final double itemPlaySize = 30;
    private final double itemPlayMargin = 19;
    private final double itemBottomMargin = 15;
    private static final int POSITION_LEFT = 0;
    private static final int POSITION_CENTER = 1;
    private static final int POSITION_RIGHT = 2;
    /**
     * Uptime of the last accepted tap. It is shared by every holder of this adapter, so the
     * one-second limit applies across items.
     */
    private long lastTime = 0;

    public PreviewMobileVideoAdapter(Fragment fragment, Context context, List<CommonVideoEntity> videoContentList) {
        this.fragment = fragment;
        this.context = context;
        this.videoContentList = videoContentList;
    }


    @Override
    public PreviewMobileVideoAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_preview_mobile_video, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(PreviewMobileVideoAdapter.Holder holder, int position) {
        // Sizing runs on every bind because a recycled holder may come back at a position with a
        // different alignment.
        setImgContainer(holder, position);
        CommonVideoEntity previewVideoEntyty = videoContentList.get(position);
        String coverImg = previewVideoEntyty.pic;
        boolean isPlaying = previewVideoEntyty.isPlaying;
        // Both branches set a background so a recycled holder never keeps a previous item's
        // highlight.
        if (isPlaying) {
            holder.flImageStatus.setBackgroundResource(R.drawable.shape_preview_mobile_video_stroke);
        } else {
            holder.flImageStatus.setBackgroundResource(R.drawable.shape_drawable_transparent);
        }

        Glide.with(context).load(coverImg)
                .dontAnimate()
                .placeholder(R.drawable.icon_preview_pad_video_cover_placeholder)
                .error(R.drawable.icon_preview_pad_video_cover_placeholder)
                .centerCrop()
                .into(holder.ivVideo);
    }

    /**
     * Aligns the item by position % 3, then scales the container, cover image, play icon and
     * bottom margin from the current width.
     */
    private void setImgContainer(Holder holder, int position) {
        FrameLayout.LayoutParams flp =  (FrameLayout.LayoutParams) holder.flContainer.getLayoutParams();
        // Positions cycle through left, center and right. For example, position 4 gives 1 and is
        // centered.
        int i = position % 3;
        switch (i) {
                case POSITION_LEFT:
                //靠左
                flp.gravity = Gravity.LEFT;
                break;
            case POSITION_CENTER:
                //居中
                flp.gravity = Gravity.CENTER;
                break;
            case POSITION_RIGHT:
                //靠右
                flp.gravity = Gravity.RIGHT;
                break;
        }
        double percent = iteImgWidth / totalWidth;
        LogUtil.i(TAG, "className:PreviewMobileVideoAdapter methodName:setImgContainer\tpercent:" + percent);
        // Scales the 160 design width to the real width. At width 498 this is exactly 160, and at
        // width 996 it is 320.
        double imgContainerWidth = width * iteImgWidth / totalWidth;
        int imgContainerWidthInt = (int) imgContainerWidth;
        flp.width = imgContainerWidthInt;
        // 0.68125 × 160 = 109, which is the 90 image height plus the 19 margin from the design.
        flp.height = (int) ((imgContainerWidth) * 0.68125);
        holder.flContainer.setLayoutParams(flp);

        //宽度是160*位移，高度是90×位移
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) holder.ivVideo.getLayoutParams();
        frameLayoutParams.width = imgContainerWidthInt;
        // Image height 0.5625 × width keeps a 16:9 cover: 160 gives 90.
        int imageHeight = (int) (imgContainerWidth * 0.5625);
        frameLayoutParams.height = imageHeight;
        holder.ivVideo.setLayoutParams(frameLayoutParams);

        //一般位置，距离屏幕边缘距离是19，播放的大小是30，上面图片的高度是90
        FrameLayout.LayoutParams framePlayLayoutParams = (FrameLayout.LayoutParams) holder.ivPlayStatus.getLayoutParams();
        // A 160-wide container gives a 30 × 30 play icon.
        int playSize = (int) ((imgContainerWidth) * 0.1875);
        framePlayLayoutParams.width = playSize;
        framePlayLayoutParams.height = playSize;
        holder.ivPlayStatus.setLayoutParams(framePlayLayoutParams);

        RecyclerView.LayoutParams llParams = (RecyclerView.LayoutParams) holder.rlRoot.getLayoutParams();
        // The item's own RecyclerView params get a bottom margin of 15 at a width of 160.
        int bottomMargin = (int) ((imgContainerWidth) * 0.09375);
        llParams.bottomMargin = bottomMargin;
        holder.rlRoot.setLayoutParams(llParams);
    }

    @Override
    public int getItemCount() {
        return videoContentList == null ? 0 : videoContentList.size();
    }

    /**
     * Must be called before items are bound for the sizes in setImgContainer to be non-zero.
     * Holders bound earlier keep their old sizes until they are bound again.
     */
    public void setRecyclerViewWidth(int width) {
        this.width = width;
    }

    public String getCurrentVideoUrl() {
        return currentVideoUrl;
    }


    public class Holder extends RecyclerView.ViewHolder {
        FrameLayout rlRoot;
        ImageView ivVideo;
        ImageView ivPlayStatus;
        FrameLayout flContainer;
        RoundedFrameLayout roundedLinearLayout;
        FrameLayout flImageStatus;

        public Holder(View itemView) {
            super(itemView);
            rlRoot = (FrameLayout) itemView.findViewById(R.id.fl_root);
            ivVideo = (ImageView) itemView.findViewById(R.id.iv_video);
            ivPlayStatus = (ImageView) itemView.findViewById(R.id.iv_play_status);
            flImageStatus = (FrameLayout) itemView.findViewById(R.id.fl_image_status);
            flContainer = (FrameLayout) itemView.findViewById(R.id.fl_container);
            roundedLinearLayout = (RoundedFrameLayout) itemView.findViewById(R.id.rll);
            roundedLinearLayout.setCornerRadius(context.getResources().getDimension(R.dimen.dimen5));
            setListener();
        }

        private void setListener() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps less than 1000 ms after the last accepted one are dropped. A dropped
                    // tap does not reset lastTime, so the window counts from the last accepted
                    // tap.
                    long currentTime = SystemClock.uptimeMillis();
                    long gapTime = currentTime - lastTime;
                    long least = 1000;
                    if (gapTime < least) {
                        LogUtil.i(TAG, "className:Holder methodName:onClick\tgo to video too frequently");
                        return;
                    } else {
                        lastTime = SystemClock.uptimeMillis();
                    }
                    // The range check drops taps on a holder that has no valid adapter position at
                    // the moment.
                    int layoutPosition = getLayoutPosition();
                    if (layoutPosition >= 0 && layoutPosition < videoContentList.size()) {

                        // Exactly one entity ends up with isPlaying true, and it is the tapped
                        // one.
                        for (int i = 0; i < videoContentList.size(); i++) {
                            CommonVideoEntity previewVideoEntity = videoContentList.get(i);
                            if (i == layoutPosition) {
                                previewVideoEntity.isPlaying = true;
                            } else {
                                previewVideoEntity.isPlaying = false;
                            }
                        }
                        // A full refresh is needed because the entity that lost its highlight may
                        // be at any position.
                        notifyDataSetChanged();
                        //进入播放界面
                        CommonVideoEntity previewVideoEntyty = videoContentList.get(layoutPosition);
                        String videoUrl = previewVideoEntyty.video;
                        currentVideoUrl = videoUrl;
                        String coverUrl = previewVideoEntyty.pic;
                        Intent intent = new Intent(context, PreviewVideoActivity.class);
                        intent.putExtra("INTENT_VIDE_URL", videoUrl);
                        intent.putExtra("INTENT_COVER_URL", coverUrl);
                        intent.putExtra("INTENT_VIDEO_POSITION", layoutPosition);
                        // Started through the fragment with request code 0, so the result is
                        // delivered to that fragment's onActivityResult.
                        fragment.startActivityForResult(intent, 0);

                    }
                }
            });
        }
    }
}
