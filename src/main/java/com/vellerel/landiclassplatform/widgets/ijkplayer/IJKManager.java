/*
 * Process-wide coordinator that loads the ijk native libraries and synchronizes several
 * VideoPlayerIJK views, so a caller hears once when all have prepared and once when all expected
 * seeks have finished. setIJKVideoPlayer attaches a VideoPlayerListener to each usable player. Its
 * onPrepared counts toward mVideoNum, and its onVideoSeekComplete counts toward mCompleteNum,
 * which callers raise with addSeekComplete. When a count is reached, the
 * OnPrepareSeekCompleteListener passed in fires and that counter resets. All counters live in the
 * singleton, and setIJKVideoPlayer resets only the prepare count.
 */
package com.vellerel.landiclassplatform.widgets.ijkplayer;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 同步管理器
 */
public class IJKManager {

    private static final String                 TAG                          = "IJKManager";
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile IJKManager          sIJKManager;
    /**
     * Seeks expected in the current round, raised once per addSeekComplete call.
     */
    private                 int                 mCompleteNum;
    /**
     * Seeks finished in the current round; the round ends when it equals mCompleteNum exactly.
     */
    private                 int                 mCompleteFinishNum;
    /**
     * Players expected to prepare: the array length minus null or pathless entries.
     */
    private                 int                 mVideoNum;
    private                 int                 mPrepareNum;
    private                 OnPrepareSeekCompleteListener mOnPrepareSeekCompleteListener;

    /**
     * Tags of players whose seek finished this round, read to build the teacher/me/other flags.
     */
    private List<String> mSeekCompleteList = new ArrayList<>();

    private IJKManager() {

    }

    public static IJKManager getInstance() {

        if (sIJKManager == null) {
            synchronized (IJKManager.class) {
                if (sIJKManager == null) {
                    sIJKManager = new IJKManager();
                }
            }
        }
        return sIJKManager;
    }

    /**
     * 初始化ijk
     */
    public void init() {
        try {
            // Loads with the default loader; the call's name says repeat calls load only once.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "className:IJKManager methodName:init:" + LogUtil.getStackTraceString(e));
        }
    }

    public void release() {
        // Counterpart of the native_profileBegin call in init.
        IjkMediaPlayer.native_profileEnd();
    }

    public void setIJKVideoPlayer(OnPrepareSeekCompleteListener onPrepareSeekCompleteListener, VideoPlayerIJK... videoPlayers){
        // Runs before the checks, so even a call that returns early clears the prepare count.
        resetPrepare();
        LogUtil.v(TAG,  "setIJKVideoPlayer");
        if (onPrepareSeekCompleteListener==null) {
            LogUtil.e(TAG, "onPrepareSeekCompleteListener==null");
            return;
        }
        if (videoPlayers==null) {
            LogUtil.e(TAG, "videoPlayer==null");
            return;
        }

        // Example: three players, one with an empty videoPath, leave mVideoNum at 2, so
        // onPrepareAll fires after the second onPrepared.
        mVideoNum = videoPlayers.length;
        LogUtil.d(TAG, "videoNum:" + mVideoNum);

        for (VideoPlayerIJK videoPlayerIJK : videoPlayers) {

            // Only players with a non-empty videoPath get a listener and count toward preparation.
            if (videoPlayerIJK != null && !TextUtils.isEmpty(videoPlayerIJK.videoPath)) {
                LogUtil.d(TAG, "ijk view tag:" + (String) videoPlayerIJK.getTag());
                videoPlayerIJK.setListener(new VideoPlayerListener(videoPlayerIJK) {

                    @Override
                    public void onVideoSeekComplete(String tag) {
                        // Example: after two addSeekComplete calls, seeks on "teacher" then "me"
                        // reach 2 == 2 and report (true, true, false). addSeekComplete must run
                        // before the matching seeks finish, or the equality test is passed over.
                        mCompleteFinishNum ++;
                        mSeekCompleteList.add(tag);
                        LogUtil.v(TAG,  "mCompleteFinishNum:"+ mCompleteFinishNum + "\tmCompleteNum:"+ mCompleteNum);
                        if (mCompleteFinishNum==mCompleteNum) {
                            boolean isTeacher = false;
                            boolean isMe = false;
                            boolean isOther = false;
                            // Tags other than the three known ones set no flag.
                            for (String tag1:mSeekCompleteList) {
                                if ("teacher".equals(tag1)) {
                                    isTeacher = true;
                                } else if ("me".equals(tag1)) {
                                    isMe = true;
                                } else if ("other".equals(tag1)) {
                                    isOther=true;
                                }
                            }
                            onPrepareSeekCompleteListener.onSeekCompleteAll(isTeacher, isMe, isOther);
                            // Clears both seek counters and the tag list, so the next round starts
                            // from zero.
                            resetSeekComplete();
                        }
                    }

                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        // The base method pauses the player before it is counted.
                        super.onPrepared(mp);
                        mPrepareNum++;
                        LogUtil.i(TAG,  "IJKManager onPrepared\tmPrepareNum:" + mPrepareNum+"\tmVideoNum:"+mVideoNum);
                        if (mPrepareNum==mVideoNum) {
                            onPrepareSeekCompleteListener.onPrepareAll();
                            // Resetting after the callback lets a later prepare round count from
                            // zero again.
                            resetPrepare();
                        }
                    }
                });
            }else {
                LogUtil.e(TAG,"videoPlayerIJK is null");
                // A skipped entry lowers the number of prepares to wait for.
                mVideoNum --;
            }
        }
    }

    private void resetPrepare() {
        mPrepareNum = 0;
    }

    /**
     * Sets the field only; the callbacks wired by setIJKVideoPlayer use the listener passed to
     * that method.
     */
    public void setOnPrepareSeekCompleteListener(OnPrepareSeekCompleteListener onPrepareSeekCompleteListener){
        mOnPrepareSeekCompleteListener = onPrepareSeekCompleteListener;
    }

    /**
     * Call once for each seek started on a managed player.
     */
    public void addSeekComplete() {
        mCompleteNum++;
        LogUtil.d(TAG,  "addSeekComplete:"+ mCompleteNum);
    }

    /**
     * Also runs automatically when a seek round completes.
     */
    public void resetSeekComplete() {
        mCompleteFinishNum = 0;
        mCompleteNum = 0;
        mSeekCompleteList.clear();
    }

    public interface OnPrepareSeekCompleteListener {
        void onPrepareAll();
        void onSeekCompleteAll(boolean teacher,boolean me,boolean other);
    }

}
