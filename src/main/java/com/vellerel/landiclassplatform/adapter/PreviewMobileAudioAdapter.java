/*
 * Places recorded voice clips in rows of four, each clip inside a quarter of a caller-supplied
 * width and sized from fixed design proportions. A clip plays when its status icon is tapped. Each
 * CommonVoiceEntity's isPlaying flag sets the icon's image level on bind. A tap clears every flag,
 * sets the tapped one, and starts playback through the shared VoicePlayerUtil instance, whose
 * completion callback clears the flag again. When audio is already playing and a different clip is
 * tapped, the player is released and the new clip starts 500 ms later on musicHandler. Pending
 * callbacks are removed before each new start, so only the latest tap plays. setRecyclerViewWidth
 * has to be called before rows are bound, since every size is derived from that width.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.CommonVoiceEntity;
import com.vellerel.landiclassplatform.service.VoicePlayService;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerHandler;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class PreviewMobileAudioAdapter extends RecyclerView.Adapter<PreviewMobileAudioAdapter.Holder> {
    private static final String TAG = "PreviewMobileAudioAdapter";
    /**
     * These are the four values of position % 4 handled in setAudioContainer.
     */
    private static final int POSITION_LEFT = 0;
    private static final int POSITION_CENTER_LEFT = 1;
    private static final int POSITION_CENTER_RIGHT = 2;
    private static final int POSITION_RIGHT = 3;
    /**
     * Image levels passed to setImageLevel on the status icon.
     */
    private static final int STATUS_AUDIO_PAUSE = 0;
    private static final int STATUS_AUDIO_PLAYING = 1;

    private Context context;
    private List<CommonVoiceEntity> voicesContentList;

    /**
     * Stays -1 until the first start is attempted. A tap while audio is playing compares against
     * it to decide between stopping and switching clips.
     */
    private int lastPlayPosition = -1;
    private String currentAudioUrl; //current audio url
    /**
     * Both are 0 until the setters below are called.
     */
    private int width, height;
    private Handler musicHandler;
    /**
     * Design sizes: a 110 by 76 clip in a 494-wide row, with a 15 bottom margin and a 32 play
     * icon. All of them are scaled by width / 494.
     */
    private final double uiAudioWidth = 110;
    private final double uiAudioHeight = 76;
    private final double uiTotalWidth = 494;
    private final double uiItemBottomMargin = 15;
    private final double uiAudioPlaySize = 32;
    /**
     * True while a switch waits out the delay; the delayed run sets it back to false.
     */
    private boolean isDelaying;
    private int countTotal;

    public PreviewMobileAudioAdapter(Context context, List<CommonVoiceEntity> voicesContentList) {
        this.context = context;
        this.voicesContentList = voicesContentList;
        // The no-argument Handler binds to the constructing thread's Looper, so the adapter must
        // be built on a thread that has one, such as the main thread.
        musicHandler = new Handler();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_preview_mobile_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Sizes are reapplied on every bind because a recycled holder can land in a different
        // column.
        setAudioContainer(holder, position);
        CommonVoiceEntity commonVoiceEntity = voicesContentList.get(position);
        boolean isPlaying = commonVoiceEntity.isPlaying;
        int imageLevel = isPlaying ? STATUS_AUDIO_PLAYING : STATUS_AUDIO_PAUSE;
        holder.ivAudioStatus.setImageLevel(imageLevel);
    }

    private void setAudioContainer(Holder holder, int position) {
        FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) holder.rlContainer.getLayoutParams();
        // For example, width 988 gives a quarter of 247, an item width of 220, a height of 152 and
        // a bottom margin of 30. Left margins come out 0, 9, 18 and 27 for the four columns, so
        // each item shifts right within its quarter by equal steps.
        double realityStandardWidth = width / 4.0;
        double itemWidth = uiAudioWidth / uiTotalWidth * width;
        double itemHeight = uiAudioHeight / uiAudioWidth * itemWidth;
        double itemBottomMargin = uiItemBottomMargin / uiAudioWidth * itemWidth;
        // Every case uses left gravity; only the margin differs between columns.
        switch (position % 4) {
            case POSITION_LEFT:
                btnLayoutParams.gravity = Gravity.LEFT;
                btnLayoutParams.leftMargin = 0;
                break;
            case POSITION_CENTER_LEFT:
                btnLayoutParams.gravity = Gravity.LEFT;
                btnLayoutParams.leftMargin = (int) ((realityStandardWidth - itemWidth) / 3);
                break;
            case POSITION_CENTER_RIGHT:
                btnLayoutParams.gravity = Gravity.LEFT;
                btnLayoutParams.leftMargin = (int) ((realityStandardWidth * 2 - itemWidth * 2) / 3);
                break;
            case POSITION_RIGHT:
                btnLayoutParams.gravity = Gravity.LEFT;
                btnLayoutParams.leftMargin = (int) (realityStandardWidth - itemWidth);
                break;
        }
        btnLayoutParams.width = (int) itemWidth;
        btnLayoutParams.height = (int) itemHeight;
        btnLayoutParams.bottomMargin = (int) itemBottomMargin;
        holder.rlContainer.setLayoutParams(btnLayoutParams);
        RelativeLayout.LayoutParams imageViewAudioLayoutParams = (RelativeLayout.LayoutParams) holder.ivAudio.getLayoutParams();
        imageViewAudioLayoutParams.width = (int) itemWidth;
        imageViewAudioLayoutParams.height = (int) itemHeight;
        holder.ivAudio.setLayoutParams(imageViewAudioLayoutParams);
        RelativeLayout.LayoutParams imageViewStatusLayoutParams = (RelativeLayout.LayoutParams) holder.ivAudioStatus.getLayoutParams();
        imageViewStatusLayoutParams.width = (int) (itemWidth * (uiAudioPlaySize / uiAudioWidth));
        // The status icon is square at 32/110 of the item width, for example 64 px when the item
        // is 220 px wide.
        imageViewStatusLayoutParams.height = imageViewStatusLayoutParams.width;
        holder.ivAudioStatus.setLayoutParams(imageViewStatusLayoutParams);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return voicesContentList == null ? 0 : voicesContentList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView ivAudioStatus;
        ImageView ivAudio;
        RelativeLayout rlContainer;

        public Holder(View itemView) {
            super(itemView);
            ivAudioStatus = (ImageView) itemView.findViewById(R.id.iv_audio_status);
            ivAudio = (ImageView) itemView.findViewById(R.id.iv_audio);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            // There is one listener per holder, and the row is read when the click happens. There
            // are three cases. If audio is playing and the same row was last started, the clip
            // stops. If audio is playing and a different row is tapped, the player is released and
            // the new clip restarts after a delay. If nothing is playing, the clip starts
            // immediately.
            ivAudioStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = getLayoutPosition();
                    LogUtil.i(TAG, "className:Holder methodName:onClick\tlayoutPosition:" + layoutPosition);
                    if (VoicePlayService.isPlaying()) {
                        if (lastPlayPosition == layoutPosition) {
                            VoicePlayerUtil.getInstance().release();
                            // Only this entity's flag is cleared, so only its row is redrawn.
                            voicesContentList.get(layoutPosition).isPlaying = false;
                            notifyItemChanged(layoutPosition);
                        } else {
                            isDelaying = true;
                            VoicePlayerUtil.getInstance().release();
                            setMusicIconStatus(layoutPosition);
                            // Dropping earlier pending runs means that quick taps on several clips
                            // start only the last one.
                            musicHandler.removeCallbacksAndMessages(null);
                            delayAndRestart(layoutPosition);
                        }
                    } else {
                        // This also cancels a delayed restart still pending before playback starts
                        // directly.
                        musicHandler.removeCallbacksAndMessages(null);
                        setMusicIconStatus(layoutPosition);
                        checkIsFinish(layoutPosition);
                    }
                }
            });
        }

        /**
         * Set play icon visibility
         *
         * @param layoutPosition is audio position that will switch from pause to play
         */
        private void setMusicIconStatus(int layoutPosition) {
            // Keeps the flags exclusive. Every row is rebound because the previously flagged clip
            // may be on any row.
            for (int i = 0; i < voicesContentList.size(); i++) {
                CommonVoiceEntity resultEntity = voicesContentList.get(i);
                resultEntity.isPlaying = false;
            }
            CommonVoiceEntity commonVoiceEntity = voicesContentList.get(layoutPosition);
            commonVoiceEntity.isPlaying = true;
            notifyDataSetChanged();
        }

        /**
         * @param layoutPosition is audio position that will switch from pause to play
         * @purpose Delay between stop and start music, for playback with pause and restart
         */
        private void delayAndRestart(final int layoutPosition) {
            // The 500 ms delay separates releasing the old clip from starting the new one.
            musicHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, "className:Holder methodName:run\tplay after delay");
                    isDelaying = false;
                    checkIsFinish(layoutPosition);
                }
            }, 500);
        }

        /**
         * Start play audio after check audio source
         */
        private void checkIsFinish(final int layoutPosition) {
            // The position is recorded before the URL check, so a clip with an empty URL still
            // becomes the last position.
            lastPlayPosition = layoutPosition;
            LogUtil.i(TAG, "className:Holder methodName:checkIsFinish\t");
            final CommonVoiceEntity commonVoiceEntity = voicesContentList.get(layoutPosition);
            String audioUrl = commonVoiceEntity.voice;
            // TextUtils.isEmpty is true for both null and the empty string; in either case the
            // clip is only logged and not played.
            if (TextUtils.isEmpty(audioUrl)) {
                LogUtil.e(TAG, "className:Holder methodName:onClick\tvoice:" + audioUrl);
            } else {
                startPlayAudio(commonVoiceEntity, audioUrl, layoutPosition);
            }
        }

        /**
         * Start play audio
         */
        private void startPlayAudio(final CommonVoiceEntity commonVoiceEntity, final String voice, final int layoutPosition) {
            LogUtil.i(TAG, "className:Holder methodName:startPlayAudio\tvoice:" + voice + "\tlayoutPosition:" + layoutPosition);
            // Updated at each start and exposed through getCurrentAudioUrl.
            currentAudioUrl = voice;
            VoicePlayerUtil.getInstance().play(voice, new VoicePlayerHandler() {
                @Override
                public void onPrepareing() {
                    LogUtil.i(TAG, "className:Holder methodName:onPrepareing\t");
                }

                @Override
                public void onStart() {
                    LogUtil.i(TAG, "className:Holder methodName:onStart\t");
                }

                @Override
                public void onCompleted(int duration) {
                    LogUtil.i(TAG, "className:Holder methodName:onCompleted\t" + voice);
                    // Clears the entity and redraws the position captured when playback began.
                    commonVoiceEntity.isPlaying = false;
                    notifyItemChanged(layoutPosition);
                }
            });
        }

        /**
         * Posting to the view defers the work until its queue runs, so the layout params read here
         * are the ones already set. The audio image and status icon are scaled by height / current
         * image height, and height 0 leaves them unchanged. For example, a 220 by 152 image with
         * height 200 becomes 289 by 200.
         */
        private void resetLayoutHeight() {
            ivAudio.post(new Runnable() {
                @Override
                public void run() {
                    if (height == 0) {
                        LogUtil.e(TAG, "className:Holder methodName:run\theight is 0");
                        return;
                    }
                    RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) ivAudio.getLayoutParams();
                    int currentWidth = imageLayoutParams.width;
                    int currentHeight = imageLayoutParams.height;
                    double proportion = 1 / (double) currentHeight;
                    double changeToCurrent = proportion * height;
                    LogUtil.i(TAG, "className:Holder methodName:run\tcurrentWidth:" + currentWidth + "\tcurrentHeight:" + currentHeight);
                    int realWidth = (int) (currentWidth * changeToCurrent);
                    LogUtil.i(TAG, "className:Holder methodName:run\trealWidth:" + realWidth + "\theight:" + height);
                    imageLayoutParams.height = height;
                    imageLayoutParams.width = realWidth;
                    ivAudio.setLayoutParams(imageLayoutParams);

                    RelativeLayout.LayoutParams statusLayoutParams = (RelativeLayout.LayoutParams) ivAudioStatus.getLayoutParams();
                    // This local holds the status icon's width and hides the adapter's width
                    // field.
                    int width = statusLayoutParams.width;
                    int ivAudioStatueHeight = statusLayoutParams.height;
                    int marginBottom = statusLayoutParams.bottomMargin;
                    statusLayoutParams.width = (int) (width * changeToCurrent);
                    statusLayoutParams.height = (int) (ivAudioStatueHeight * changeToCurrent);
                    statusLayoutParams.bottomMargin = (int) (marginBottom * changeToCurrent);
                    ivAudioStatus.setLayoutParams(statusLayoutParams);
                }
            });
        }
    }

    /**
     * Setting this value does not rebind rows; it only affects layouts computed afterwards.
     */
    public void setRecyclerViewHeight(int height) {
        this.height = height;
    }

    /**
     * Every item size in setAudioContainer is derived from this value, so it must be set before
     * rows are bound.
     */
    public void setRecyclerViewWidth(int width) {
        this.width = width;
    }

    /**
     * Lets the owner remove a pending delayed start, for example when playback should stop.
     */
    public Handler getMusicHandler() {
        return musicHandler;
    }

    public String getCurrentAudioUrl() {
        return currentAudioUrl;
    }
}
