/*
 * Shows a list of video covers, three to a row, and opens a player screen when one is tapped.
 * getItemCount pads the item count up to a multiple of three and stores the real count in
 * countTotal; binding reads countTotal to hide the padding slots. Each slot's column, its position
 * modulo 3, sets the horizontal gravity of its three images. A tap marks only that entity as
 * playing, rebinds the list so play icons change level, records the video URL and starts
 * PreviewVideoActivity for a result through the fragment. Each holder sizes its images once at
 * creation, from the screen height and the 4:3 flag.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.PreviewVideoActivity;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class PreviewPadVideoAdapter extends RecyclerView.Adapter<PreviewPadVideoAdapter.Holder> {
    private static final String TAG = "PreviewPadVideoAdapter";
    /**
     * Column index within a row of three, taken from position % 3.
     */
    private static final int POSITION_LEFT = 0;
    private static final int POSITION_CENTER = 1;
    private static final int POSITION_RIGHT = 2;
    /**
     * Levels passed to setImageLevel on the play icon, letting its drawable pick a paused or a
     * playing look.
     */
    private static final int STATUS_VIDEO_PAUSE = 0;
    private static final int STATUS_VIDEO_PLAYING = 1;
    private Context context;
    private final List<CommonVideoEntity> videoContentList;
    private int width;
    private int height;
    private boolean isRatioFourToThree;
    private int countTotal;
    private String currentVideoUrl;
    /**
     * Uptime of the last accepted tap. It is shared by every holder, so a tap on a different cover
     * within one second is also dropped.
     */
    private long lastTime = 0;
    private Fragment fragment;

    public PreviewPadVideoAdapter(Fragment fragment, Context context, List<CommonVideoEntity> videoContentList) {
        this.fragment = fragment;
        this.videoContentList = videoContentList;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_preview_pad_video, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        setImageViewPosition(holder, position);
        setPlaceHolderAndImageStatus(holder, position);

    }

    private void setPlaceHolderAndImageStatus(@NonNull Holder holder, int position) {
        // Positions at or past the real video count are padding slots added by getItemCount. They
        // stay INVISIBLE so they keep their space in the row; with 7 videos, slots 7 and 8 are
        // hidden.
        if (position <= countTotal - 1) {
            holder.itemView.setVisibility(View.VISIBLE);
            CommonVideoEntity commonVideoEntity = videoContentList.get(position);
            boolean isPlaying = commonVideoEntity.isPlaying;
            int videoStatus;
            if (isPlaying){
                videoStatus = STATUS_VIDEO_PLAYING;
            }else {
                videoStatus = STATUS_VIDEO_PAUSE;
            }
            holder.ivVideo.setImageLevel(videoStatus);
            // The cover loads through Glide, with the same placeholder drawable shown while
            // loading and on failure. dontAnimate skips the fade-in.
            Glide.with(context).load(commonVideoEntity.pic).placeholder(R.drawable.icon_preview_pad_video_cover_placeholder).error(R.drawable.icon_preview_pad_video_cover_placeholder).dontAnimate().into(holder.ivBg);
        } else {
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }


    private void setImageViewPosition(@NonNull Holder holder, int position) {
        ImageView ivVideo = holder.ivVideo;
        ImageView ivBg = holder.ivBg;
        ImageView ivBlackBackground = holder.ivBlackBackground;
        FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) ivVideo.getLayoutParams();
        FrameLayout.LayoutParams bgLayoutParams = (FrameLayout.LayoutParams) ivBg.getLayoutParams();
        FrameLayout.LayoutParams blackLayoutParams = (FrameLayout.LayoutParams) ivBlackBackground.getLayoutParams();
        // Positions 0, 3 and 6 sit at the start of their row, 1, 4 and 7 in the centre, and 2, 5
        // and 8 at the end.
        int videoPosition = position % 3;
        switch (videoPosition) {
            case POSITION_LEFT:
                videoLayoutParams.gravity = Gravity.START;
                bgLayoutParams.gravity = Gravity.START;
                blackLayoutParams.gravity = Gravity.START;
                break;
            case POSITION_CENTER:
                videoLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                bgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                blackLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case POSITION_RIGHT:
                videoLayoutParams.gravity = Gravity.END;
                bgLayoutParams.gravity = Gravity.END;
                blackLayoutParams.gravity = Gravity.END;
                break;
        }
        // Params are set on every bind because a recycled holder keeps the gravity of its earlier
        // column.
        ivVideo.setLayoutParams(videoLayoutParams);
        ivBg.setLayoutParams(bgLayoutParams);
        ivBlackBackground.setLayoutParams(blackLayoutParams);
    }

    @Override
    public int getItemCount() {
        // This also refreshes countTotal, which setPlaceHolderAndImageStatus reads. With 7 videos
        // the remainder is 1, so the count becomes 7 + 3 - 1 = 9.
        countTotal = videoContentList == null ? 0 : videoContentList.size();
        int remainder = countTotal % 3;
        if (remainder == 0) {
            return countTotal;
        }
        return countTotal + 3 - remainder;
    }

    public void setRecyclerViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Each holder reads this flag only once, in its constructor, so it must be set before holders
     * are created; holders that already exist keep their size.
     */
    public void setIsRatioFourToThree(boolean isRatioFourToThree) {
        this.isRatioFourToThree = isRatioFourToThree;
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView ivVideo;
        FrameLayout rlParent;
        ImageView ivBg;
        ImageView ivBlackBackground;

        public Holder(View itemView) {
            super(itemView);
            ivVideo = itemView.findViewById(R.id.iv_video);
            rlParent = itemView.findViewById(R.id.rl_parent);
            ivBg = itemView.findViewById(R.id.iv_bg);
            ivBlackBackground = itemView.findViewById(R.id.iv_black_background);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // uptimeMillis is not affected by wall-clock changes. Taps less than 1000 ms
                    // after the last accepted tap are ignored and do not move lastTime.
                    long currentTime = SystemClock.uptimeMillis();
                    if ((currentTime - lastTime) < 1000) {
                        LogUtil.i(TAG, "className:" + Holder.class.getSimpleName() + " methodName:" + "onClick\tgo to video too frequently");
                        return;
                    }
                    lastTime = currentTime;
                    int layoutPosition = getLayoutPosition();
                    // Padding slots, and a holder with no layout position (-1), do not open a
                    // video.
                    if (layoutPosition < 0 || layoutPosition >= videoContentList.size()) {
                        return;
                    }
                    // Exactly one entity ends up playing. notifyDataSetChanged then rebinds every
                    // row so each play icon shows its new level.
                    for (int i = 0; i < videoContentList.size(); i++) {
                        CommonVideoEntity entity = videoContentList.get(i);
                        if (i == layoutPosition) {
                            entity.isPlaying = true;
                        } else {
                            entity.isPlaying = false;
                        }
                    }
                    notifyDataSetChanged();
                    CommonVideoEntity commonVideoEntity = videoContentList.get(layoutPosition);
                    String videoUrl = commonVideoEntity.video;
                    // Kept so getCurrentVideoUrl can report the last opened video.
                    currentVideoUrl = videoUrl;
                    String coverUrl = commonVideoEntity.pic;
                    Intent intent = new Intent(context, PreviewVideoActivity.class);
                    intent.putExtra("INTENT_VIDE_URL", videoUrl);
                    intent.putExtra("INTENT_COVER_URL", coverUrl);
                    intent.putExtra("INTENT_VIDEO_POSITION", layoutPosition);
                    // Started through the fragment with request code 0, so the result is delivered
                    // to that fragment's onActivityResult.
                    fragment.startActivityForResult(intent,0);
                }
            });


            resetVideoSize();
        }


        private void resetVideoSize() {
            // Every size is given against a 768-pixel reference and scaled by the screen height in
            // pixels. The 1.1 factor enlarges everything when the 4:3 flag is off.
            int deviceWidth = ScreenUtils.heightPixels(context);

            double videoExpand = isRatioFourToThree ? 1.0 : 1.1;
            double videoWidth = 196.0 * videoExpand;
            double videoVerticalMargin = 21.0 * videoExpand;
            double bgWidth = 164.0 * videoExpand;
            double bgHeight = 123.0 * videoExpand;
            double bgMargin = 18.0 * videoExpand;
            double videoHeight = 177.0 * videoExpand;
            double deviceSize = 768.0;

            FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) ivVideo.getLayoutParams();
            // Example: with a 1536-pixel height and the 4:3 flag set, the icon is 196 / 768 * 1536
            // = 392 wide by 354 high, with 42 above and below.
            videoLayoutParams.width = (int) (videoWidth / deviceSize * deviceWidth);
            videoLayoutParams.height = (int) (videoHeight / deviceSize * deviceWidth);
            videoLayoutParams.topMargin = (int) (videoVerticalMargin / deviceSize * deviceWidth);
            videoLayoutParams.bottomMargin = videoLayoutParams.topMargin;

            ivVideo.setLayoutParams(videoLayoutParams);

            FrameLayout.LayoutParams bgLayoutParams = (FrameLayout.LayoutParams) ivBg.getLayoutParams();
            bgLayoutParams.width = (int) (bgWidth / deviceSize * deviceWidth);
            bgLayoutParams.height = (int) (bgHeight / deviceSize * deviceWidth);
            // In the same 1536 example, the cover is 328 by 246 and bgMarginSize is 36. The
            // cover's side margins are 35, and its top and bottom margins are 42 + 36 = 78.
            int bgMarginSize = (int) (bgMargin / deviceSize * deviceWidth);
            bgLayoutParams.rightMargin = bgMarginSize - 1;
            bgLayoutParams.leftMargin = bgLayoutParams.rightMargin;
            bgLayoutParams.topMargin = videoLayoutParams.topMargin + bgMarginSize;
            bgLayoutParams.bottomMargin = bgLayoutParams.topMargin;
            ivBg.setLayoutParams(bgLayoutParams);

            FrameLayout.LayoutParams blackLayoutParams = (FrameLayout.LayoutParams) ivBlackBackground.getLayoutParams();
            // The black layer matches the cover's size and vertical margins but uses the full
            // bgMarginSize on each side, one pixel more than the cover.
            blackLayoutParams.width = bgLayoutParams.width;
            blackLayoutParams.height = bgLayoutParams.height;
            blackLayoutParams.leftMargin = bgMarginSize;
            blackLayoutParams.rightMargin = bgMarginSize;
            blackLayoutParams.topMargin = bgLayoutParams.topMargin;
            blackLayoutParams.bottomMargin = bgLayoutParams.bottomMargin;
            ivBlackBackground.setLayoutParams(blackLayoutParams);
            Glide.with(context).load(R.drawable.icon_preview_pad_black_bg).dontAnimate().into(ivBlackBackground);
        }
    }

    /**
     * Returns the URL of the last tapped video, or null before any tap.
     */
    public String getCurrentVideoUrl() {
        return currentVideoUrl;
    }
}
