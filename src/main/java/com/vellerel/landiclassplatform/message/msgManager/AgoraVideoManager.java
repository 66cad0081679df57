/*
 * Wraps the Agora RtcEngine behind the RTCBaseVideoManger interface as a lazily created singleton
 * and keeps a per-second record of the local speaker's volume. The constructor builds and
 * configures the engine once, with ResponseHandler registered as its event handler. Callers then
 * join a channel, attach local and remote views, and mute or unmute streams through the overridden
 * methods. ResponseHandler passes engine events on to the inherited listener, the IntervalHandler
 * and the log utilities. Local volume samples collected by audioVolumeAnalysis are drained once a
 * second by mOneSecondHandler, which writes one value per tick and rotates the volume log file
 * every 300 ticks.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.event.EventNetworkQuality;
import com.vellerel.landiclassplatform.event.EventUploadVolume;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.tool.IntervalHandler;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogDataUtil;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.utils.log.LogVolumeUtil;

import de.greenrobot.event.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Engine calls are forwarded mostly unchanged. The state added here is the current channel id, the
 * IntervalHandler that receives quality and stats samples, and the volume samples with the tick
 * counter that drive the volume log.
 */
public class AgoraVideoManager extends RTCBaseVideoManger {

    /**
     * Set by the first getInstance call and then reused. No method here clears it, so the engine
     * and handlers persist for the life of the process.
     */
    private static AgoraVideoManager instance ;

    private static final String TAG = "TAG_VELLEREL";
    private Context context;
    private RtcEngine mRtcEngine;
    /**
     * Instance field initializers, this one included, run before the constructor body, so this
     * handler already exists when ensureRtcEngineReadyLock passes it to RtcEngine.create.
     */
    private ResponseHandler mHandler = new ResponseHandler();

    /**
     * Creates the engine eagerly, so any SDK creation failure surfaces as a RuntimeException from
     * the first getInstance call. ensureRtcEngineReadyLock assigns mRtcEngine itself, so the
     * assignment here stores the same object.
     */
    private AgoraVideoManager(){
        context = MyApplication.getInstance();
        mRtcEngine = ensureRtcEngineReadyLock();
    }
    /**
     * String 是onRtcStats
     */
    public static final String TIME_ON_RTC_STATS = "onRtcStats";
    /**
     * 远端视频流消息的回调
     */
    public static final String TIME_ON_REMOTE_VIDEO_STATS = "onRemoteVideoStats";
    public static final String TIME_ON_LOCAL_VIDEO_STATS = "onLocalVideoStats";
    public static final String TIME_ON_AUDIO_VOLUME_INDICATION = "onAudioVolumeIndication";
    public static final String TIME_ON_AUDIO_QUALITY = "onAudioQuality";
    public static final String TIME_ON_NETWORK_QUALITY = "onNetworkQuality";
    /**
     * Stays null until setIntervalHandler runs. onAudioQuality, onNetworkQuality, onRtcStats and
     * onAudioVolumeIndication call it without a null check, so it must be set before those
     * callbacks can arrive.
     */
    public IntervalHandler mIntervalHandler;
    /**
     * Counts one-second ticks since the last volume log rotation. It is reset to 0 when it reaches
     * time_5_minute.
     */
    private int timeCount = 0;
    /**
     * Measured in ticks of mOneSecondHandler rather than milliseconds: 5 * 60 = 300 ticks of 1000
     * ms, which is about five minutes.
     */
    private static final int time_5_minute = 5*60;

    private boolean mIsOneToOne ;
    private String channelId ;
    private final UserProfileManger mUserProfileManger = UserProfileManger.getInstance();
    /**
     * Filled by audioVolumeAnalysis from engine callbacks and emptied by writeAudioVolumeLog on
     * the handler tick. The copy-on-write list lets the add, read and clear calls come from
     * different threads without locking the list.
     */
    private List<Integer> mAudioVolumeList = new CopyOnWriteArrayList<>();
    private final LogVolumeUtil mVolumeUtil = LogVolumeUtil.getLogVolumeUtil();

    /**
     * Replaces any previous IntervalHandler with a new one that is set to a 10-second interval and
     * started at once. Calling this again leaves the old instance unreferenced here but does not
     * stop it.
     */
    public void setIntervalHandler(boolean isRobots) {
        mIntervalHandler = new IntervalHandler(isRobots);
        mIntervalHandler.setInterval(TimeUnit.SECONDS,10L);
        mIntervalHandler.send();
    }

    public Handler getOneSecondHandler() {
        return mOneSecondHandler;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first runs
     * getInstance, so that thread must have a Looper, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mOneSecondHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Rotation runs before writing, so on tick 300 the counter returns to 0, the volume
            // log is renewed and an upload is requested. That tick's volume then goes into the new
            // file.
            timeCount ++;
            if (timeCount >= time_5_minute) {
                LogUtil.i(TAG, "upload volume log file");
                timeCount = 0;
                // The profile flag is cleared before makeVolumeNewLog and before the upload event
                // is posted, so whatever reads it sees the file as not written from the rotation
                // onward.
                mUserProfileManger.setIsVolumeFileWrite(false);
                LogUtil.makeVolumeNewLog();
                EventBus.getDefault().post(new EventUploadVolume());
            }
            // Runs on every tick, so each second produces one volume entry, even when no samples
            // arrived.
            writeAudioVolumeLog();
            // Reschedules itself each time, so once started the tick repeats every second until
            // its messages are removed through getOneSecondHandler.
            sendEmptyMessageDelayed(0,1000L);
        }
    };

    /**
     * Keeps only the newest local volume sample from the last second and hands it to LogVolumeUtil
     * under the current channel id. With the 200 ms indication interval, samples 40, 55, 60 give
     * 60; an empty list gives 0.
     */
    private void writeAudioVolumeLog() {
        if (null == mAudioVolumeList) {
            mAudioVolumeList = new CopyOnWriteArrayList<>();
        }

        // An empty list means no local speaker entry arrived since the last tick, for example
        // because onAudioVolumeIndication returned early on an empty array, so 0 is logged.
        if (mAudioVolumeList.size() == 0) {
            mVolumeUtil.setVolume(channelId, 0);
        } else {
            mVolumeUtil.setVolume(channelId,mAudioVolumeList.get(mAudioVolumeList.size()-1));
        }
        // Clearing after every write makes each tick report only samples received since the
        // previous tick.
        mAudioVolumeList.clear();
    }

    /**
     * Clears stale samples before the first tick so the first written value comes from the new
     * session. Each call starts another self-repeating message chain, so calling it twice while
     * running gives two ticks per second.
     */
    public void startOneSecondHandler(){
        LogUtil.i(TAG,"startOneSecondHandler");
        mAudioVolumeList.clear();
        mOneSecondHandler.sendEmptyMessage(0);
    }

    /**
     * Lazily creates the single instance on first use. The check and the assignment are not
     * synchronized, so the first call should come from one thread.
     */
    public static AgoraVideoManager getInstance(){
        LogUtil.d(TAG, "AgoraVideoManager getInstance");
        if (null == instance){
            instance = new AgoraVideoManager();
        }
        return instance ;
    }

    @Override
    public String getSDKVersion() {
        LogUtil.d(TAG, "getSDKVersion");
        // Returns an empty string until the engine exists, even though getSdkVersion is a static
        // call.
        if (mRtcEngine == null){
            return "";
        }
        return RtcEngine.getSdkVersion();
    }
    @Override
    public RtcView createRendererView(Context context){
        ensureRtcEngineReadyLock();
        return new RtcView(context, RTCVideoMangerType.AGORA);
    }
    @Override
    public void previewLocal(RtcView view,int uid) {
        LogUtil.d(TAG, "previewLocal\tuid\t" + uid);
        mRtcEngine.setupLocalVideo(new VideoCanvas(view.getSurfaceView(),
                1, uid));
        mRtcEngine.setLocalVideoMirrorMode(2);
        mRtcEngine.startPreview();
    }
    @Override
    public void previewRemote(RtcView view,int uid) {
        LogUtil.d(TAG, "previewRemote\tuid\t" + uid);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(view.getSurfaceView(),
                1, uid));
    }
    @Override
    public void joinChannel(String channel, int uid)  {
        LogUtil.i(TAG, "className:AgoraVideoManager methodName:joinChannel\tchannel:" + channel+"\tuid:"+uid);
        // Stored before joining because the volume log, the error report in onError and
        // onUserOffline all tag their data with this channel id.
        channelId = channel ;
        String mediaKey = UserProfileManger.getInstance().getMediaKey();
        mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);

        LogUtil.d(TAG,"media key:"+mediaKey);
        mRtcEngine.setParameters("{\"che.audio.start_debug_recording\":\"NoName\"}");
        // The token comes from UserProfileManger's media key and the channel name from the caller;
        // "OpenVCall" is sent as the optional info string.
        int join = mRtcEngine.joinChannel(mediaKey, channel, "OpenVCall", uid);
        LogUtil.getDataUtil().dataAgoraRtcJoinStart(channel);

        // Must come after joinChannel so the real return code is passed along with the channel.
        detectJoinChannel(join,channel);

        LogUtil.d(TAG, "joinChannel:\tchannel\t" + channel + "\tuid\t" + uid+"\tjoin\t"+join);
    }

    @Override
    public void setJoinChannelFailListener(JoinChannelFailListener joinChannelFailListener) {
        this.mJoinChannelFailListener = joinChannelFailListener;
    }

    @Override
    public void setLogFile() {
        if (mRtcEngine != null) {
            try{
                String agoraFileName = LogFileNameManager.getInstance().getAgoraFileName();
                File iSDKLogFile = new File(DirectoryConfig.DIR_LOGS + File.separator+agoraFileName);
                // Example: a missing file makes the second test true and a new name is set; an
                // existing 2 KB file makes the first test true and a new name is set; an existing
                // 0-byte file fails both tests and falls to the else branch.
                if (iSDKLogFile.exists() && iSDKLogFile.length() != 0 || !iSDKLogFile.exists()) {
                    LogUtil.e(TAG,"重新设置声网日志文件地址");
                    mRtcEngine.setLogFile(agoraFileName());
                }else {
                    LogUtil.e(TAG,"本地存在一个空的声网log 不重新创建");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any failure while checking the file still ends with a freshly named log file, so
                // the engine always gets a log path in this branch.
                mRtcEngine.setLogFile(agoraFileName());
            }
        }
    }

    public void isOneToOne(boolean isOneToOne) {
        mIsOneToOne = isOneToOne ;
    }

    public void setId(String classActionId,String classId,String roomId){
        TimeLimitManager.getInstance().setId(classActionId,classId,roomId);
    }

    /**
     * 0 is passed through as channel profile 0. Any other value, such as 2, sets channel profile 1
     * and also sets client role 1, so the role only changes on that branch.
     */
    public void setChannelProfile(int profile){
        if (profile == 0){
            mRtcEngine.setChannelProfile(0);
        }else {
            mRtcEngine.setChannelProfile(1);
            mRtcEngine.setClientRole(1);
        }
    }

    /**
     * Uses the same parameters as the constructor, so calling it again restores volume reporting
     * at 200 ms intervals.
     */
    public void enableAudioVolumeIndication() {
        mRtcEngine.enableAudioVolumeIndication(200,3,true);
    }

    @Override
    public void leaveChannel(String channelId) {
        LogUtil.d(TAG,"我离开频道了");
        LogUtil.getDataUtil().dataAgoraExit(channelId);
        listener = null;
        if (mRtcEngine != null) {
            // Video is enabled again before the canvases are cleared, so the engine is left with
            // video on for the next join. Preview is stopped before leaveChannel.
            mRtcEngine.enableVideo();
            mRtcEngine.setupRemoteVideo(null);
            mRtcEngine.setupLocalVideo(null);
            mRtcEngine.stopPreview();
            mRtcEngine.leaveChannel();
        }
    }
    @Override
    public void stopPushLocalStream(RtcView view,int uid) {
        if (mRtcEngine == null) {
            LogUtil.e(TAG, "className:AgoraVideoManager methodName:stopPushLocalStream\t rtc engine is null");
            return;
        }
        int muteResult = mRtcEngine.muteLocalVideoStream(true);
        mRtcEngine.setEnableSpeakerphone(true);
        LogUtil.i(TAG, "className:AgoraVideoManager methodName:stopPushLocalStream\tmuteResult:" + muteResult);
    }
    @Override
    public void resumePushLocalStream(RtcView view,int uid) {
        if (mRtcEngine == null) {
            LogUtil.e(TAG, "className:AgoraVideoManager methodName:resumePushLocalStream\t rtc engine is null");
            return;
        }
        int muteResult = mRtcEngine.muteLocalVideoStream(false);
        LogUtil.i(TAG, "className:AgoraVideoManager methodName:resumePushLocalStream\tmuteResult:" + muteResult);
    }
    @Override
    public void muteLocalAudioStream(boolean mute) {
        LogUtil.d(TAG, "muteLocalAudioStream");
        //mute == true 关闭本地音频
        //mute == false 开启本地音频
        if (mRtcEngine == null) {
            LogUtil.e(TAG, "muteLocalAudioStream mRtcEngine=null");
            return;
        }
        int muteResult = mRtcEngine.enableLocalAudio(!mute);
        if (muteResult < 0) {
            LogUtil.e(TAG, "muteFailure");
        }
    }
    @Override
    public void muteRemoteOtherAudio(boolean isMute,String otherOpenId) {

        LogUtil.i(TAG, "className:AgoraVideoManager methodName:muteRemoteOtherAudio\tisMute:" + isMute + "\tuid:" + otherOpenId);
        if (mRtcEngine == null) {
            LogUtil.e(TAG, "className:AgoraVideoManager methodName:muteRemoteOtherAudio\tmRtcEngine is null");
            return;
        }
        int result = mRtcEngine.muteRemoteAudioStream(NumberUtil.toInt(otherOpenId),isMute);
        LogUtil.i(TAG, "className:AgoraVideoManager methodName:muteRemoteOtherAudio\tmuteResult:" + result);
    }


    @Override
    public void setRemoteVideoStreamType(int uid, int streamType) {
        LogUtil.d(TAG,"uid:"+uid+"\t"+"streamType:"+streamType);
        if (mRtcEngine == null) {
            LogUtil.e(TAG,"mRtcEngine==null:"+(mRtcEngine==null));
            return;
        }
        mRtcEngine.setRemoteVideoStreamType(uid,streamType);
    }


    public IntervalHandler getIntervalHandler() {
        return mIntervalHandler;
    }

    /**
     * Inner class, so every callback can read the outer manager's fields (channelId, listener,
     * mIntervalHandler). Events are logged, some are passed to the listener, and quality samples
     * go to the IntervalHandler.
     */
    public class ResponseHandler extends IRtcEngineEventHandler {
        public ResponseHandler(){
            LogUtil.d(TAG,"onWarning");
        }

        @Override
        public void onWarning(int warn) {
            LogUtil.d(TAG, "onWarning\twarn:\t" + warn);
            LogUtil.getAliLogDataUtil().uploadSDKDeviceReport(context
                    ,classId,warn,"");
        }
        @Override
        public void onError(int err) {
            LogUtil.e(TAG, "onError\terr:\t" + err);
            LogUtil.getDataUtil().dataAgoraRtcError(channelId,err);
            LogUtil.getAliLogDataUtil().uploadSDKDeviceReport(context
                    ,classId,err,"");
        }

        @Override
        public void onApiCallExecuted(int error, String api, String result) {
            super.onApiCallExecuted(error, api, result);
            LogUtil.d(TAG, "onApiCallExecuted\terror:\t" + error + "\tapi:\t" + api + "\tresult:\t" + result);
        }

        @Override
        public void onCameraReady() {
            super.onCameraReady();
            LogUtil.d(TAG, "onCameraReady");
        }
        @Override
        public void onVideoStopped() {
            super.onVideoStopped();
            LogUtil.d(TAG, "onVideoStopped");
        }
        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            super.onAudioQuality(uid, quality, delay, lost);
            mIntervalHandler.setAudioQuality(uid, quality, delay, lost);
            if (!TimeLimitManager.getInstance().isNeedPrint(TIME_ON_AUDIO_QUALITY)) {
                return;
            }
            LogUtil.i(TAG, TIME_ON_AUDIO_QUALITY);
            LogUtil.d(TAG, "onAudioQuality\tuid:\t" + uid + "\tquality:\t" + quality
                    + "\tdelay:\t" + delay + "\tlost:\t" + lost);
        }
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            mIntervalHandler.setNetworkQuality(uid, txQuality, rxQuality);
            LogUtil.d(TAG, "onNetworkQuality\tuid:\t" + uid + "\ttxQuality:"
                    + "\t" + txQuality + "\trxQuality:\t" + rxQuality);
            EventBus.getDefault().post(new EventNetworkQuality(type,uid,txQuality,rxQuality));
            if (!TimeLimitManager.getInstance().isNeedPrint(TIME_ON_NETWORK_QUALITY)) {
                return;
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
            LogUtil.d(TAG, "onUserMuteAudio\tuid:\t" + uid + "\tmuted:\t" + muted);
        }
        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            super.onUserEnableVideo(uid, enabled);
            LogUtil.d(TAG, "onUserEnableVideo\tuid:\t" + uid + "\tenabled:\t" + enabled);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            LogUtil.d(TAG, "onUserMuteVideo\tuid:\t" + uid + "\tmuted:\t" + muted);
            if (listener != null) {
                listener.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
            super.onLocalVideoStat(sentBitrate, sentFrameRate);
            LogUtil.d(TAG, "onLocalVideoStat\tsentBitrate:\t" + sentBitrate
                    + "\tsentFrameRate:\t" + sentFrameRate);
        }
        @Override
        public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
            super.onRemoteVideoStat(uid, delay, receivedBitrate, receivedFrameRate);
            LogUtil.d(TAG, "onRemoteVideoStat\tuid:\t" + uid
                    + "\tdelay:\t" + delay + "\treceivedBitrate:"
                    + "\t" + receivedBitrate + "\treceivedFrameRate:\t" + receivedFrameRate);
        }
        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            super.onLocalVideoStats(stats);
            // The rate check runs before the null check, so a null stats object is only logged
            // when the limiter allows it for this key.
            if (!TimeLimitManager.getInstance().isNeedPrint(TIME_ON_LOCAL_VIDEO_STATS)) {
                return;
            }
            if (stats == null) {
                LogUtil.d(TAG, "onLocalVideoStats call back is null");
                return;
            }
            String log = "LocalVideoStats{sentBitrate=" + stats.sentBitrate
                    + ", sentFrameRate=" + stats.sentFrameRate
                    + "}";
            LogUtil.d(TAG, "LocalVideoStats:" + log);
        }
        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            if (!TimeLimitManager.getInstance().isNeedPrint(TIME_ON_REMOTE_VIDEO_STATS)) {
                return;
            }
            if (stats == null) {
                LogUtil.d(TAG, "onRemoteVideoStats callback is null");
                return;
            }
            String log = "RemoteVideoStats{uid=" + stats.uid
                    + ", delay=" + stats.delay
                    + ", width=" + stats.width
                    + ", height=" + stats.height
                    + ", receivedBitrate=" + stats.receivedBitrate
                    + ", decoderOutputFrameRate=" + stats.decoderOutputFrameRate
                    + ", rendererOutputFrameRate=" + stats.rendererOutputFrameRate
                    + ", packetLossRate=" + stats.packetLossRate
                    + ", rxStreamType=" + stats.rxStreamType
                    + ", totalFrozenTime=" + stats.totalFrozenTime
                    + ", frozenRate=" + stats.frozenRate
                    + "}";
            LogUtil.d(TAG, "remoteVideoStats:" + log);
        }
        @Override
        public void onRtcStats(RtcStats stats) {

            // Stats reach the IntervalHandler before the rate check and before the null check, so
            // it receives every sample, including a null one.
            mIntervalHandler.setRtcStats(stats);
            if (!TimeLimitManager.getInstance().isNeedPrint(TIME_ON_RTC_STATS)) {
                return;
            }
            if (stats == null) {
                LogUtil.d(TAG, "onRtcStats callback is null");
                return;
            }
            String log = "RtcStats{totalDuration=" + stats.totalDuration
                    + ", txBytes=" + stats.txBytes
                    + ", rxBytes=" + stats.rxBytes
                    + ", txAudioBytes=" + stats.txAudioBytes
                    + ", txVideoBytes=" + stats.txVideoBytes
                    + ", rxAudioBytes=" + stats.rxAudioBytes
                    + ", rxVideoBytes=" + stats.rxVideoBytes
                    + ", txKBitRate=" + stats.txKBitRate
                    + ", rxKBitRate=" + stats.rxKBitRate
                    + ", txAudioKBitRate=" + stats.txAudioKBitRate
                    + ", rxAudioKBitRate=" + stats.rxAudioKBitRate
                    + ", txVideoKBitRate=" + stats.txVideoKBitRate
                    + ", rxVideoKBitRate=" + stats.rxVideoKBitRate
                    + ", users=" + stats.users
                    + ", lastmileDelay=" + stats.lastmileDelay
                    + ", txPacketLossRate=" + stats.txPacketLossRate
                    + ", rxPacketLossRate=" + stats.rxPacketLossRate
                    + ", cpuTotalUsage=" + stats.cpuTotalUsage
                    + ", cpuAppUsage=" + stats.cpuAppUsage
                    + ", gatewayRtt=" + stats.gatewayRtt
                    + ", memoryAppUsageRatio=" + stats.memoryAppUsageRatio
                    + ", memoryTotalUsageRatio=" + stats.memoryTotalUsageRatio
                    + ", memoryAppUsageInKbytes=" + stats.memoryAppUsageInKbytes
                    + "}";
            LogUtil.d(TAG, "onRtcStats:" + log);
        }
        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            LogUtil.d(TAG, "onFirstRemoteVideoFrame\tuid:\t" + uid
                    + "\twidth:\t" + width
                    + "\theight:\t" + height
                    + "\telapsed:\t" + elapsed);
        }
        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            super.onVideoSizeChanged(uid, width, height, rotation);
            LogUtil.d(TAG, "onVideoSizeChanged\tuid:\t" + uid
                    + "\twidth:\t" + width
                    + "\theight:\t" + height
                    + "\trotation:\t" + rotation);
        }
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            LogUtil.d(TAG, "onFirstRemoteVideoDecoded\t"
                    + "\tuid:\t" + uid
                    + "\twidth:\t" + width
                    + "\theight:\t" + height);
            if (listener != null) {
                listener.onUserStreamJoin(uid, elapsed);
            }
        }
        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            LogUtil.d(TAG, "onFirstLocalVideoFrame\t"
                    + "width:\t" + width
                    + "\theight:\t" + height
                    + "\telapsed:\t" + elapsed);
        }



        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogUtil.i(TAG, "onUserStreamJoin\tuid\t" + uid + "\telapsed\t" + elapsed);
            if (listener != null) {
                listener.onUserJoinRoom(uid, elapsed);
            }
        }

        @Override
        public void onRequestToken() {

        }
        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {

            LogUtil.d(TAG, "onStreamMessage\tuid:\t" + uid + "\tstreamId:\t" + streamId);
        }
        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            LogUtil.d(TAG, "onStreamMessageError"
                    + "\tuid:\t" + uid
                    + "\tstreamId:\t" + streamId
                    + "\terror:\t" + error
                    + "\tmissed:\t" + missed
                    + "\tcached:\t" + cached);
        }
        @Override
        public void onMediaEngineLoadSuccess() {
            super.onMediaEngineLoadSuccess();
            LogUtil.d(TAG, "onMediaEngineLoadSuccess");
        }
        @Override
        public void onMediaEngineStartCallSuccess() {
            super.onMediaEngineStartCallSuccess();
            LogUtil.d(TAG, "onMediaEngineStartCallSuccess");
        }
        @Override
        public void onUserOffline(int uid, int reason) {
            LogUtil.d(TAG, "onUserOffline\t" + "uid:\t" + uid + "\t" + "reason:\t" + reason);
            LogDataUtil.getLogDataUtil().dataOtherLeaveRoom(channelId,String.valueOf(uid),reason);
            if (listener != null) {
                listener.onUserLeaved(uid, 0);
            }
        }
        @Override
        public void onConnectionInterrupted() {
            LogUtil.d(TAG, "onConnectionInterrupted");
        }
        @Override
        public void onConnectionLost() {
            LogUtil.d(TAG, "onConnectionLost");
            if (listener != null) {
                listener.onConnectionLost();
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogUtil.d("onJoinChannelSuccess", "\tchannel\t" + channel + "\tuid\t" + uid + "\telapsed\t" + elapsed);
            mqttHBIntervalHandlerSendMessage();
            detectJoinId(uid,channel);
            if (listener != null) {
                listener.onJoinedChannelSuccess();
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            LogUtil.d(TAG, "onRejoinChannelSuccess\tchannel:\t"
                    + channel + "\tuid:\t" + uid + "\telapsed:\t" + elapsed);
            LogUtil.getDataUtil().dataAgoraRtcRejoin(channel);
            if (listener != null) {
                listener.onConnectionRecovery();
            }
        }
        @Override
        public void onAudioRouteChanged(int routing) {
            LogUtil.d(TAG, "onAudioRouteChanged\trouting:\t" + routing);
        }
        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
            super.onFirstLocalAudioFrame(elapsed);
            LogUtil.d(TAG, "onFirstLocalAudioFrame\telapsed:\t" + elapsed);
        }
        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            LogUtil.d(TAG, "onFirstRemoteAudioFrame\t" + "uid:\t" + uid + "\telapsed:\t" + elapsed);
        }
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // A null or empty speaker array returns before anything is recorded, so a second with
            // only such callbacks is written as volume 0.
            if (speakers == null || speakers.length == 0) {
                return;
            }
            audioVolumeAnalysis(speakers);

            mIntervalHandler.setAgoraVolume(speakers, totalVolume);
            if (!TimeLimitManager.getInstance().isNeedPrint(TIME_ON_AUDIO_VOLUME_INDICATION)) {
                return;
            }

            LogUtil.i(TAG, TIME_ON_AUDIO_VOLUME_INDICATION);

            LogUtil.d(TAG, "onAudioVolumeIndication\ttotalVolume:\t" + totalVolume);
        }

        @Override
        public void onActiveSpeaker(int uid) {
            super.onActiveSpeaker(uid);
            LogUtil.d(TAG, "onActiveSpeaker\tuid:\t" + uid);
        }
        @Override
        public void onAudioMixingFinished() {
            super.onAudioMixingFinished();
            LogUtil.d(TAG, "onAudioMixingFinished");
        }
        @Override
        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
            LogUtil.d(TAG, "onAudioEffectFinished\tsoundId:\t" + soundId);
        }
        @Override
        public void onLastmileQuality(int quality) {
            LogUtil.d(TAG, "onLastmileQuality\tquality:\t" + quality);
        }
        @Override
        public void onLeaveChannel(RtcStats stats) {
            if (stats == null) {
                LogUtil.d(TAG, "onLeaveChannel callback is null");
                return;
            }
            String log = "RtcStats{totalDuration=" + stats.totalDuration
                    + ", txBytes=" + stats.txBytes
                    + ", rxBytes=" + stats.rxBytes
                    + ", txAudioBytes=" + stats.txAudioBytes
                    + ", txVideoBytes=" + stats.txVideoBytes
                    + ", rxAudioBytes=" + stats.rxAudioBytes
                    + ", rxVideoBytes=" + stats.rxVideoBytes
                    + ", txKBitRate=" + stats.txKBitRate
                    + ", rxKBitRate=" + stats.rxKBitRate
                    + ", txAudioKBitRate=" + stats.txAudioKBitRate
                    + ", rxAudioKBitRate=" + stats.rxAudioKBitRate
                    + ", txVideoKBitRate=" + stats.txVideoKBitRate
                    + ", rxVideoKBitRate=" + stats.rxVideoKBitRate
                    + ", users=" + stats.users
                    + ", lastmileDelay=" + stats.lastmileDelay
                    + ", txPacketLossRate=" + stats.txPacketLossRate
                    + ", rxPacketLossRate=" + stats.rxPacketLossRate
                    + ", cpuTotalUsage=" + stats.cpuTotalUsage
                    + ", cpuAppUsage=" + stats.cpuAppUsage
                    + ", gatewayRtt=" + stats.gatewayRtt
                    + ", memoryAppUsageRatio=" + stats.memoryAppUsageRatio
                    + ", memoryTotalUsageRatio=" + stats.memoryTotalUsageRatio
                    + ", memoryAppUsageInKbytes=" + stats.memoryAppUsageInKbytes
                    + "}";
            LogUtil.d(TAG, "onLeaveChannel:" + log);

        }

    }

    /**
     * Adds a volume sample for each entry whose uid matches the current user's id or is 0.
     * Example: with user id "123", entries for uids 0 and 123 are both added and uid 456 is
     * skipped. It is synchronized, so concurrent callbacks add their samples one after another.
     */
    private synchronized void audioVolumeAnalysis(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
            int uid = speaker.uid;
            int volume = speaker.volume;
            //uid 是 0 代表自己
            if (TextUtils.equals(mUserProfileManger.getUserBean().id,String.valueOf(uid))
                    || TextUtils.equals( String.valueOf(uid),String.valueOf(0))) {

                // A single callback can add several samples, such as one for uid 0 and one for the
                // user's own id, and the writer keeps only the last one.
                mAudioVolumeList.add(volume);
            }

        }
    }

    /**
     * Creates and configures the engine only when mRtcEngine is null; otherwise it returns the
     * existing engine unchanged, so repeated calls are cheap.
     */
    private RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            String appId = "YOUR_AGORA_APP_ID";
            LogUtil.d(TAG, "appId:\t" + appId);
            // A creation failure is logged and turned into an unchecked exception, so a manager
            // without an engine is never returned from the constructor.
            try {
                mRtcEngine = RtcEngine.create(context, appId, mHandler);
            } catch (Exception e) {
                LogUtil.e(TAG, "Agora Create Exception" + LogUtil.getStackTraceString(e));
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n"
                        + LogUtil.getStackTraceString(e));
            }
            // These settings are applied once at creation. setChannelProfile and leaveChannel can
            // later change the profile or the video state.
            mRtcEngine.setChannelProfile(0);
            mRtcEngine.enableVideo();
            mRtcEngine.setVideoProfile(20, false);
            mRtcEngine.setParameters("{\"che.video.setstream\":{\"uid\":100,\"stream\":0}}");


            //设置是否启用audio and video streams双流模式
            mRtcEngine.enableDualStreamMode(false);
            mRtcEngine.setParameters("{\"che.video.rcMethod\":1}");

            //关闭 视频自动裁剪
            mRtcEngine.setParameters("{\"che.video.enableAutoVideoResize\":0}");
            // agoraFileName records the new name in LogFileNameManager, which setLogFile reads
            // later to decide whether to keep the file.
            mRtcEngine.setLogFile(agoraFileName());
            mRtcEngine.enableAudioVolumeIndication(200, 3,true);
            LogUtil.i(TAG, "className:AgoraVideoManager methodName:ensureRtcEngineReadyLock\tsdkVersion:"+RtcEngine.getSdkVersion());
        }
        return mRtcEngine;
    }

    @NonNull
    private String agoraFileName() {
        // Everything after the prefix string is appended as text, so the time and the offset are
        // joined, not added. Example: user id 7, millis 1000 and offset 5 give prefix +
        // "7_10005.txt".
        String name = MyApplication.getInstance().getString(R.string.agora_prefix)
                + UserProfileManger.getInstance().getId() + "_"
                + System.currentTimeMillis() + UserProfileManger.getInstance().getTimeOffset() + ".txt";
        LogUtil.d(TAG, "[日志]新生成的声网的文件名：" + name);
        LogFileNameManager.getInstance().setAgoraFileName(name);
        return DirectoryConfig.DIR_LOGS + File.separator + name;
    }


}
