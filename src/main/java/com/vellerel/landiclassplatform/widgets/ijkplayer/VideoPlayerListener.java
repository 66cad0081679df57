/*
 * Base callback set for one VideoPlayerIJK. It implements the ijk player's listener interfaces,
 * mostly by logging, and acts on three events. Preparation pauses the player. The buffering-start
 * and buffering-end info codes pause and resume the owning view. A finished seek is forwarded to
 * onVideoSeekComplete with the view's tag. IJKManager's anonymous subclass overrides onPrepared
 * and onVideoSeekComplete to count these events across players.
 */
package com.vellerel.landiclassplatform.widgets.ijkplayer;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public abstract class VideoPlayerListener implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener,IMediaPlayer.OnSeekCompleteListener,IMediaPlayer.OnTimedTextListener {
    private  final static String TAG = "IJKVideoPlayListener";

    /**
     * Starts at -1 so that a first report of 0 percent is still logged.
     */
    private int lastPercent = -1;

    /**
     * Owning view, used for start, pause and the tag; start and pause tolerate null,
     * onSeekComplete does not.
     */
    private VideoPlayerIJK mVideoPlayerIJK;

    public VideoPlayerListener(VideoPlayerIJK videoPlayerIJK){
        mVideoPlayerIJK = videoPlayerIJK;
    }

    //缓冲
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Repeated reports of the same percentage are dropped, so only changes are logged.
        if (percent==lastPercent) {
            return;
        }
        lastPercent=percent;
        LogUtil.i(TAG,  "onBufferingUpdate\tpercent:"+percent);
    }

    //播放完成事件
    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.i(TAG,  "onCompletion");
    }

    //准备可以播放
    @Override
    public void onPrepared(IMediaPlayer mp) {
        LogUtil.i("VideoPlayerListener",  "onPrepared");
        // Pauses at once, so a prepared player stays paused until something starts it.
        mp.pause();
    }

    //播放错误或异常
    @Override
    public boolean onError(IMediaPlayer mp,int what, int extra) {
        LogUtil.e(TAG,  "onError\twhat:"+what+"\textra:"+extra);
        // Returns false to report the error as not handled.
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        LogUtil.i(TAG,  "VideoPlayerListener Method onSeekComplete");
        // The tag is cast to String, so a non-String tag throws ClassCastException and a null tag
        // is passed on as null.
        onVideoSeekComplete((String)mVideoPlayerIJK.getTag());
    }

    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {
        LogUtil.i(TAG,  "VideoPlayerListener Method onTimedText");
    }

    /**
     * seek完成后回调
     */
    public void onVideoSeekComplete(String tag){

    }

    //分辨率发生变化
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

    }

    //播放信息
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {

        // Maps each code to a log line; only 701 and 702 change playback, and every other code is
        // just logged.
        switch (what) {
            case 1:
                LogUtil.e(TAG,  "onInfo\tMEDIA_ERROR_UNKNOWN");
                break;
            case 100:
                LogUtil.e(TAG,  "onInfo\tMEDIA_ERROR_SERVER_DIED");
                break;
            case 200:
                LogUtil.e(TAG,  "onInfo\tMEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case -1004:
                LogUtil.e(TAG,  "onInfo\tMEDIA_ERROR_IO");
                break;
            case -110:
                LogUtil.e(TAG,  "onInfo\tMEDIA_ERROR_TIMED_OUT");
                break;
            case -1007:
                LogUtil.e(TAG,  "onInfo\tMEDIA_ERROR_MALFORMED");
                break;
            case -1010:
                LogUtil.e(TAG,  "onInfo\tMEDIA_ERROR_UNSUPPORTED");
                break;
            case 700:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            case 701:
                // Buffering began, so the view is paused until the matching 702 arrives.
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_BUFFERING_START");
                //播放器开始缓存数据,暂停播放
                pause();
                break;
            case 702:
                // 702 closes a 701 buffering pause by restarting the view.
                LogUtil.d(TAG, "[视频播放]数据缓冲结束，开始播放");
                //数据缓冲结束,播放
                start();
                break;
            case 10001:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_VIDEO_ROTATION_CHANGED");
                break;
            case 2:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_STARTED_AS_NEXT");
                break;
            case 3:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case 10002:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_AUDIO_RENDERING_START");
                break;
            case 703:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_NETWORK_BANDWIDTH");
                break;
            case 800:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_BAD_INTERLEAVING");
                break;
            case 801:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_NOT_SEEKABLE");
                break;
            case 802:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_METADATA_UPDATE");
                break;
            case 900:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_TIMED_TEXT_ERROR");
                break;
            case 901:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_UNSUPPORTED_SUBTITLE");
                break;
            case 902:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_SUBTITLE_TIMED_OUT");
                break;
            case 10004:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_VIDEO_DECODED_START");
                break;
            case 10003:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_AUDIO_DECODED_START");
                break;
            case 10005:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_OPEN_INPUT");
                break;
            case 10006:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_FIND_STREAM_INFO");
                break;
            case 10007:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_COMPONENT_OPEN");
                break;
            case 10008:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_VIDEO_SEEK_RENDERING_START");
                break;
            case 10009:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_AUDIO_SEEK_RENDERING_START");
                break;
            case 10100:
                LogUtil.i(TAG,  "onInfo\tMEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE");
                break;
            default:
                break;

        }
        // Always returns false, whatever the code.
        return false;
    }

    /**
     * 开始播放
     */
    private void start(){
        LogUtil.i(TAG,  "start");
        // Guards the null view case, so a listener built without a view only logs.
        if (mVideoPlayerIJK ==null) {
            LogUtil.e(TAG, "video play view is null");
            return;
        }
        // Delegates to the owning view, not to the IMediaPlayer passed to onInfo.
        mVideoPlayerIJK.start();
    }

    /**
     * 暂停播放
     */
    private void pause(){
        LogUtil.i(TAG,  "pause");
        if (mVideoPlayerIJK ==null) {
            LogUtil.e(TAG, "video play view is null");
            return;
        }
        // Delegates to the owning view's pause.
        mVideoPlayerIJK.pause();
    }


}
