/*
 * Shows voice clips as play buttons laid out in rows of three and plays the tapped clip through
 * the shared VoicePlayerUtil player. The item count is padded up to a multiple of three, and the
 * padding slots stay invisible. Play state lives in each entity's isPlaying flag, which binding
 * turns into the image level. A tap on the playing clip stops it. A tap on another clip while
 * something plays releases the player and starts the new clip 500 ms later on musicHandler.
 * Otherwise the clip starts at once, and completion or error clears its flag.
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

import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.util.ScreenUtils;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.CommonVoiceEntity;
import com.vellerel.landiclassplatform.service.VoicePlayService;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerHandler;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class PreviewPadAudioAdapter extends RecyclerView.Adapter<PreviewPadAudioAdapter.Holder> {
    private static final String TAG = "PreviewPadAudioAdapter";
    private final static int POSITION_LEFT = 0;
    private final static int POSITION_CENTER = 1;
    private final static int POSITION_RIGHT = 2;
    private static final int STATUS_AUDIO_PAUSE = 0;
    private static final int STATUS_AUDIO_PLAYING = 1;
    /**
     * Real clip count, stored by getItemCount and read during binding to tell real items from
     * padding slots.
     */
    private int countTotal;
    private List<CommonVoiceEntity> voicesContentList;
    private Context context;
    /**
     * Position of the clip most recently started, or -1 before any start. A tap on the same
     * position while the service reports playing is treated as stop.
     */
    private int lastPlayPosition = -1;
    private boolean isDelaying;
    /**
     * Read only in each Holder's constructor, so setIsRatioFourToThree must be called before
     * holders are created to affect their size.
     */
    private boolean isRatioFourToThree;
    /**
     * Created on the constructing thread's looper. It carries the delayed start of a newly tapped
     * clip and is exposed so callers can cancel it.
     */
    private Handler musicHandler;
    private String currentAudioUrl;

    public PreviewPadAudioAdapter(Context context, List<CommonVoiceEntity> voicesContentList) {
        this.context = context;
        this.voicesContentList = voicesContentList;
        musicHandler = new Handler();

    }

    @Override
    public PreviewPadAudioAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_preview_pad_audio, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(PreviewPadAudioAdapter.Holder holder, int position) {
        setPlaceHolderAndImageStatus(holder, position);
        setImageViewPosition(holder, position);
    }

    private void setPlaceHolderAndImageStatus(PreviewPadAudioAdapter.Holder holder, int position) {
        //由于这里占位了，所以需要处理position
        if (position <= countTotal - 1) {
            holder.itemView.setVisibility(View.VISIBLE);
            CommonVoiceEntity commonVoiceEntity = voicesContentList.get(position);
            boolean isPlay = commonVoiceEntity.isPlaying;
            // Level 0 is the paused image and level 1 the playing image of the ImageView's
            // drawable.
            int status = 0;
            if (isPlay) {
                status = STATUS_AUDIO_PLAYING;
            }
            holder.ivAudio.setImageLevel(status);
        } else {
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    private void setImageViewPosition(PreviewPadAudioAdapter.Holder holder, int position) {
        ImageView ivAudio = holder.ivAudio;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivAudio.getLayoutParams();
        // The button is placed at the start, center or end of its cell by position % 3. For
        // example, position 5 gives 2, which is END.
        int i = position % 3;
        switch (i) {
            case POSITION_LEFT:
                //靠左
                lp.gravity = Gravity.START;
                break;
            case POSITION_CENTER:
                //居中
                lp.gravity = Gravity.CENTER;
                break;
            case POSITION_RIGHT:
                //靠右
                lp.gravity = Gravity.END;
                break;
        }
        ivAudio.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        countTotal = voicesContentList == null ? 0 : voicesContentList.size();
        int temp = countTotal % 3;
        if (temp == 0) {
            return countTotal;
        }
        // Rounds up to whole rows of three. For example, 4 clips give 4 % 3 = 1 and a count of 4 +
        // 2 = 6, and slots 4 and 5 are padding.
        return countTotal + (3 - temp);
    }


    public class Holder extends RecyclerView.ViewHolder {
        FrameLayout rlParent;
        ImageView ivAudio;

        public Holder(View itemView) {
            super(itemView);
            ivAudio = (ImageView) itemView.findViewById(R.id.iv_audio);
            rlParent = (FrameLayout) itemView.findViewById(R.id.rl_parent);
            // The size is fixed once per holder from the screen height, not on each bind.
            setListener();
            resetAudioSize();
        }

        private void setListener() {
            ivAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = getLayoutPosition();
                    // Padding slots and holders without a valid position fall outside this range
                    // and are only logged.
                    if (layoutPosition >= 0 && layoutPosition < voicesContentList.size()) {
                        // The service's global playing state, not this adapter's flags, decides
                        // whether the tap stops or switches playback.
                        if (VoicePlayService.isPlaying()) {
                            LogUtil.i(TAG, "className:Holder methodName:onClick\t is playing click");
                            // Same clip as the last start: release the player and clear only this
                            // item's flag.
                            if (lastPlayPosition == layoutPosition) {
                                VoicePlayerUtil.getInstance().release();
                                voicesContentList.get(layoutPosition).isPlaying = false;
                                notifyItemChanged(layoutPosition);
                            } else {
                                //先停止当前播放，延时后再播放所点的音频
                                isDelaying = true;
                                // The player is released and the new item highlighted before any
                                // pending delayed start is cancelled and a fresh one is posted.
                                // This way rapid taps leave only the latest clip queued.
                                VoicePlayerUtil.getInstance().release();
                                setMusicIconStatus(layoutPosition);
                                musicHandler.removeCallbacksAndMessages(null);
                                delayAndRestart(layoutPosition);
                            }

                        } else {
                            // Nothing is playing, so any pending delayed start is cancelled and
                            // the tapped clip starts immediately.
                            musicHandler.removeCallbacksAndMessages(null);
                            isDelaying = false;
                            setMusicIconStatus(layoutPosition);

                            //this state means music is not playing
                            checkIsFinish(layoutPosition);
                        }
                    } else {
                        LogUtil.e(TAG, "className:Holder methodName:onClick\tlayoutPosition not correct" + layoutPosition);
                    }
                }

                // Clears every entity's flag and sets only the tapped one, so at most one clip
                // shows as playing.
                private void setMusicIconStatus(int layoutPosition) {
                    //关闭之前
                    for (int i = 0; i < voicesContentList.size(); i++) {
                        CommonVoiceEntity commonVoiceEntity = voicesContentList.get(i);
                        commonVoiceEntity.isPlaying = false;
                    }
                    CommonVoiceEntity commonVoiceEntity = voicesContentList.get(layoutPosition);
                    commonVoiceEntity.isPlaying = true;
                    notifyDataSetChanged();
                }

                private void delayAndRestart(int layoutPosition) {
                    // The new clip starts 500 ms after the previous one was released.
                    musicHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "className:Holder methodName:run\tplay after delay");
                            isDelaying = false;
                            checkIsFinish(layoutPosition);
                        }
                    }, 500);

                }

                private void checkIsFinish(int layoutPosition) {
                    // lastPlayPosition is updated even when the clip has no URL and nothing is
                    // played.
                    lastPlayPosition = layoutPosition;
                    LogUtil.i(TAG, "className:Holder methodName:checkIsFinish\t");
                    final CommonVoiceEntity commonVoiceEntity = voicesContentList.get(layoutPosition);
                    final String voice = commonVoiceEntity.voice;
                    // An empty or null voice URL is logged and nothing is started.
                    if (!TextUtils.isEmpty(voice)) {
                        startPlayAudio(commonVoiceEntity, voice, layoutPosition);

                    } else {
                        LogUtil.e(TAG, "className:Holder methodName:onClick\tvoice:" + voice);
                    }
                }

                /**
                 * 开始播放音频
                 */
                private void startPlayAudio(final CommonVoiceEntity commonVoiceEntity, final String voice, final int layoutPosition) {
                    LogUtil.i(TAG, "className:Holder methodName:startPlayAudio\tvoice:" + voice + "\tlayoutPosition:" + layoutPosition);
                    // Stored before playback begins, so getCurrentAudioUrl reports the requested
                    // clip even while it is preparing.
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
                        public void onCompleted(int mPlayCount) {
                            LogUtil.i(TAG, "className:Holder methodName:onCompleted\t" + voice);
                            commonVoiceEntity.isPlaying = false;
                            notifyItemChanged(layoutPosition);

                        }

                        @Override
                        public boolean onError(int what, String msg) {
                            LogUtil.e(TAG, "className:Holder methodName:onError\twhat:" + what + "\tmsg:" + msg);
                            commonVoiceEntity.isPlaying = false;
                            notifyItemChanged(layoutPosition);
                            // The error's return value is taken from the VoicePlayerHandler base
                            // class.
                            return super.onError(what, msg);
                        }
                    });
                }
            });
        }

        /**
         * 重置布局的大小
         */
        private void resetAudioSize() {
            //非4:3比例时放大1.1倍
            Double ratio = 1.0;
            // For example, a screen height of 768 at ratio 1.0 gives 191 × 164 with margins of 28.
            // At ratio 1.1 the same screen gives 210 × 180 with margins of 30, after each value is
            // truncated to an int.
            if (!isRatioFourToThree) {
                ratio = 1.1;
            }

            //宽高和上下边距都按屏幕高度的比例计算
            double height = ScreenUtils.heightPixels(context);
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) ivAudio.getLayoutParams();
            // All sizes scale with screen height alone, so the screen width does not change the
            // button size.
            frameLayoutParams.width = (int) (0.24869791666666666 * height * ratio);
            frameLayoutParams.height = (int) (0.21354166666666666 * height * ratio);
            frameLayoutParams.bottomMargin = frameLayoutParams.topMargin = (int) (0.036458333333333336 * height * ratio);
            ivAudio.setLayoutParams(frameLayoutParams);

        }


    }

    /**
     * Affects only holders created after this call, because each holder reads the flag in its
     * constructor.
     */
    public void setIsRatioFourToThree(boolean isFourToThree) {
        isRatioFourToThree = isFourToThree;
    }

    /**
     * Exposed so the host can remove the pending delayed start, for example with
     * removeCallbacksAndMessages(null) as the click handler does.
     */
    public Handler getMusicHandler() {
        return musicHandler;
    }

    public String getCurrentAudioUrl() {
        return currentAudioUrl;
    }
}
