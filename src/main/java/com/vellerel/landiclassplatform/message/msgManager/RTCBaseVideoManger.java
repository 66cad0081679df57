/*
 * Base for the audio and video SDK wrappers. The static type chooses which concrete manager
 * getInstance returns, and subclasses implement joining, leaving, muting and preview. The base
 * supplies a 15-second join watchdog: detectJoinChannel starts it, detectJoinId cancels it when
 * the local user's uid appears, and otherwise the JoinChannelFailListener is told the channel
 * failed. It also holds an EngineListener for SDK events and posts to the MQTT heartbeat handler.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.tool.MqttHBIntervalHandler;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * Description : 音视频传输SDK管理基类
 */

public abstract class RTCBaseVideoManger {
    protected String classId;
    public static String TAG = "RTCBaseVideoManger";
    /**
     * Global SDK choice, AGORA unless changed. getInstance reads it on every call, so changing it
     * switches which manager later calls receive.
     */
    public static int type = RTCVideoMangerType.AGORA;
    protected boolean mTagIsJoinSuccess;
    protected MqttHBIntervalHandler mMqttHBIntervalHandler = new MqttHBIntervalHandler();
    protected JoinChannelFailListener mJoinChannelFailListener;
    protected CountDownTimer mCountDownTimer;//加入频道15s倒计时
    /**
     * LIVE and any unknown value fall back to the Agora manager; only ZEGO and TRTC select other
     * managers.
     */
    public static RTCBaseVideoManger getInstance() {
        if(type == RTCVideoMangerType.AGORA) {
            return AgoraVideoManager.getInstance();
        }else if(type == RTCVideoMangerType.ZEGO){
            return ZegoVideoManager.getInstance();
        }else if(type == RTCVideoMangerType.LIVE){
            return AgoraVideoManager.getInstance();
        }else if(type == RTCVideoMangerType.TRTC){
            return TRTCVideoManager.getInstance();
        }else{
            return AgoraVideoManager.getInstance();
        }
    }
    public abstract void setLogFile();
    public abstract RtcView createRendererView(Context context);
    public void setClassId(String classId) {
        this.classId = classId;
    }
    public abstract void joinChannel(String channel, int uid);
    public void setJoinChannelFailListener(JoinChannelFailListener mJoinChannelFailListener) {
        this.mJoinChannelFailListener = mJoinChannelFailListener;
    }
    public void setTagIsJoinSuccess(boolean tagIsJoinSuccess){
        this.mTagIsJoinSuccess = tagIsJoinSuccess;
    }

    public CountDownTimer getCountDownTimer() {
        return mCountDownTimer;
    }

    //返回当前sdk版本
    public abstract String getSDKVersion();

    public abstract void leaveChannel(String channel);
    public abstract void setRemoteVideoStreamType(int uid, int type);
    public abstract void muteLocalAudioStream(boolean enable);
    public abstract void muteRemoteOtherAudio(boolean enable, String channel);
    public abstract void stopPushLocalStream(RtcView surfaceView, int uid);
    public abstract void resumePushLocalStream(RtcView surfaceView, int uid);
    public abstract void previewLocal(RtcView surfaceView, int uid);
    public abstract void previewRemote(RtcView surfaceView, int uid);
    /**
     * 倒计时
     *
     * @param channel
     */
    protected void detectJoinChannel(final int uid,final String channel) {
        // Cancels an earlier countdown first, so a second join does not leave the first timer
        // running and able to report failure.
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
        // Runs for 15000 ms and ticks every 1000 ms. Ticks only log; onFinish, after about 15 s,
        // reports failure for this channel unless detectJoinId has cancelled the timer first.
        mCountDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d(TAG,"[倒计时]millisUntilFinished:" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                LogUtil.d(TAG,"[倒计时]倒计时结束，进入频道失败");
                mCountDownTimer.cancel();
                //通知进入频道失败
                if(mJoinChannelFailListener != null){
                    mJoinChannelFailListener.joinChannelFail(channel);
                }
            }
        };
        mCountDownTimer.start();
    }
    protected void detectJoinId(final int uid,final String channel){
        // Compares as strings: uid 1234 matches only a profile id of "1234", and other users
        // joining leave the timer running. The timer is cancelled with no null check, so
        // detectJoinChannel must have created it first.
        if(TextUtils.equals(UserProfileManger.getInstance().getId(),String.valueOf(uid))){
            mTagIsJoinSuccess = true;
            LogUtil.d(TAG,"[倒计时]加入频道成功了，取消倒计时");
            mCountDownTimer.cancel();
            // Join success is written to the data log only for the two Agora-backed types.
            if(type == RTCVideoMangerType.LIVE || type == RTCVideoMangerType.AGORA){
                //记录声网RTC频道加入情况
                LogUtil.getDataUtil().dataAgoraRtcJoinSuccess(channel);
            }
        }
    }
    protected void mqttHBIntervalHandlerSendMessage(){
        // Recreates the handler if it was cleared, then posts an empty message to it.
        if (mMqttHBIntervalHandler == null) {
            LogUtil.i(TAG, "interval handler is null so renew one");
            mMqttHBIntervalHandler = new MqttHBIntervalHandler();
        }
        Message message = mMqttHBIntervalHandler.obtainMessage();
        mMqttHBIntervalHandler.sendMessage(message);
    }

    public MqttHBIntervalHandler getMqttHBIntervalHandler() {
        return mMqttHBIntervalHandler;
    }

    /**
     * Public, and null until setEngineListener is called.
     */
    public EngineListener listener;

    //引擎事件回调
    public void setEngineListener(EngineListener listener) {
        this.listener = listener;
    }

    public interface EngineListener {
        void onJoinedChannelSuccess();

        void onUserJoinRoom(int uid, int elapsed);

        void onUserStreamJoin(int uid, int streamType);

        void onUserLeaved(int uid, int reason);

        void onConnectionLost();

        void onConnectionRecovery();

        void onUserMuteVideo(int uid, boolean muted);
    }
}
