/*
 * Adapts the Tencent TRTC SDK to the app's RTC manager contract through a lazily created singleton
 * that holds at most one TRTCCloud engine. joinChannel, previewLocal and previewRemote create that
 * engine on demand, and leaveChannel destroys it. joinChannel stores uid and classId before
 * entering the room, because the inner ResponseHandler reads them when SDK callbacks arrive. The
 * handler forwards those callbacks to the inherited listener, to EventBus network-quality events,
 * to MsgManager and to log uploads. Mute and push toggles do nothing when no engine exists.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.event.EventNetworkQuality;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogDataUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TRTCVideoManager extends RTCBaseVideoManger {
    private final static String TAG = "TRTCVideoManager";

    /**
     * Set on the first getInstance call; every later call returns this same object.
     */
    private static TRTCVideoManager instance;
    private TRTCVideoManager(){}

    public static TRTCVideoManager getInstance() {
        if (instance == null) {
            instance = new TRTCVideoManager();
        }
        return instance;
    }

    /**
     * Both are captured by joinChannel and read later by ResponseHandler callbacks. They stay null
     * or zero until the first join.
     */
    private int uid;
    private String classId;

    @Override
    public RtcView createRendererView(Context context) {
        // The view is tagged as TRTC so RtcView builds a view this SDK can render into.
        RtcView rtcView = new RtcView(context, RTCVideoMangerType.TRTC);
        return rtcView;
    }
    private final UserProfileManger userProfileManger = UserProfileManger.getInstance();

    @Override
    public void joinChannel(String channelId, int uid) {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:joinChannel\tchannel:" + channelId + "\tuid:" + uid);
        // The engine must exist before enterRoom. The fields are stored first so that onEnterRoom
        // and error uploads see this uid and channel. For example, uid 1234 becomes the string
        // userId "1234".
        detectJoinChannel(0, channelId);
        ensureRtcEngineReadyLock();
        this.uid = uid;
        this.classId = channelId;
        trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = 0; // SDKAppID of the TRTC application
        trtcParams.userId = String.valueOf(uid);
        trtcParams.userSig = userProfileManger.getSigKey();
        // The channel string is converted to the numeric room id that TRTC rooms use.
        trtcParams.roomId = NumberUtil.toInt(channelId);
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:joinChannel\tuid:"+ uid + "\tchannel:" + channelId);
        // The outcome is not returned here; it arrives asynchronously through
        // ResponseHandler.onEnterRoom.
        trtcCloud.enterRoom(trtcParams, 0);
    }

    private void ensureRtcEngineReadyLock() {
        // Log settings are applied on every call, even when the engine already exists, so they are
        // re-registered before each join or preview.
        setLogFile();
        if (trtcCloud == null) {
            trtcCloud = TRTCCloud.sharedInstance(MyApplication.getInstance().getApplicationContext());
            // The handler is attached before any room action, so no early callback is missed.
            trtcCloud.setListener(mHandler);
            TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
            trtcVideoEncParam.videoResolution = 56;
            trtcCloud.setVideoEncoderParam(trtcVideoEncParam);
        }
    }

    @Override
    public void leaveChannel(String channelId) {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:leaveChannel\tclassId:" + channelId);
        // The listener is detached after exit, so callbacks from the dying engine no longer reach
        // the app.
        if(trtcCloud != null) {
            trtcCloud.exitRoom();
            trtcCloud.stopLocalAudio();
            trtcCloud.setListener(null);
        }
        // The engine is nulled and destroyed even when it was already null. The next
        // ensureRtcEngineReadyLock then builds a fresh shared instance.
        trtcCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    @Override
    public void previewLocal(RtcView removeRenderer, int uid) {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:previewLocal\tuid:" + uid);
        ensureRtcEngineReadyLock();
        // Stopping any running preview first lets a repeated call rebind the camera to a new view.
        trtcCloud.stopLocalPreview();
        trtcCloud.setLocalViewFillMode(0);
        trtcCloud.startLocalPreview(true, removeRenderer.getRtcView());
        trtcCloud.startLocalAudio();
    }

    @Override
    public void previewRemote(RtcView remoteRenderer, int uid) {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:previewRemote\tuid:" + uid);
        ensureRtcEngineReadyLock();
        // The int uid is turned into the string form that joinChannel used as userId, so remote
        // ids match that scheme.
        trtcCloud.setRemoteViewFillMode(String.valueOf(uid), 0);
        trtcCloud.startRemoteView(String.valueOf(uid), remoteRenderer.getRtcView());
    }

    @Override
    public void muteLocalAudioStream(boolean isMute) {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:muteLocalAudioStream\tmuted:" + isMute);
        // The mute state is not stored. If this is called before the engine exists, it has no
        // effect on a later join.
        if(trtcCloud != null) {
            trtcCloud.muteLocalAudio(isMute);
        }
    }

    @Override
    public String getSDKVersion() {
        return TRTCCloud.getSDKVersion();
    }

    @Override
    public void setLogFile() {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:setLogFile");
        TRTCCloud.setLogDirPath(DirectoryConfig.DIR_LOGS_TENCENT);
        // The listener ignores each log callback; only the directory setting shapes where the SDK
        // logs.
        TRTCCloud.setLogListener(new TRTCCloudListener.TRTCLogListener() {
            @Override
            public void onLog(String log, int level, String module) {

            }
        });
    }

    @Override
    public void stopPushLocalStream(RtcView localRenderer, int uid) {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:stopPushLocalStream\tuid:" + uid);
        if(trtcCloud != null) {
            trtcCloud.muteLocalVideo(true);
        }
    }

    @Override
    public void resumePushLocalStream(RtcView localRenderer, int uid) {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:resumePushLocalStream\tuid:" + uid);
        if (trtcCloud != null){
            trtcCloud.muteLocalVideo(false);
        }
    }

    /**
     *
     * @param isMute 取消音频流
     */
    @Override
    public void muteRemoteOtherAudio(boolean isMute, String uid) {
        LogUtil.i(TAG, "className:TRTCVideoManager methodName:muteRemoteOtherAudio\tisMute:" + isMute + "\tuid:" + uid);
        if (trtcCloud != null) {
            trtcCloud.muteRemoteAudio(uid, isMute);
        }
    }

    @Override
    public void setRemoteVideoStreamType(int uid, int streamType) {

    }

    private int streamId;

    /**
     * This single handler instance is attached in ensureRtcEngineReadyLock and detached in
     * leaveChannel.
     */
    private ResponseHandler mHandler = new ResponseHandler();

    private TRTCCloud trtcCloud;// 腾讯云视频对象
    private TRTCCloudDef.TRTCParams trtcParams; //设置参数



    /**
     * It is an inner class so it can read the outer uid and classId and the inherited listener.
     * Each listener call is guarded against null.
     */
    public class ResponseHandler extends TRTCCloudListener {

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            super.onError(errCode, errMsg, extraInfo);
            LogUtil.e(TAG, "className:ResponseHandler methodName:onError\terrCode:" + errCode + "\terrMsg:" + errMsg);
            // 腾讯的 error 回调日志上传
            LogUtil.getAliLogDataUtil().uploadSDKDeviceReport(MyApplication.getInstance(), classId, errCode, errMsg);
        }

        @Override
        public void onWarning(int errCode, String errMsg, Bundle extraInfo) {
            super.onWarning(errCode, errMsg, extraInfo);
            LogUtil.w(TAG, "className:ResponseHandler methodName:onError\terrCode:" + errCode + "\terrMsg:" + errMsg);
            // 腾讯的 warning 回调日志上传
            LogUtil.getAliLogDataUtil().uploadSDKDeviceReport(MyApplication.getInstance(), classId, errCode, errMsg);
        }

        @Override
        public void onEnterRoom(long l) {
            LogUtil.i(TAG, "className:ResponseHandler methodName:onEnterRoom\tresult:" + l);
            super.onEnterRoom(l);
            mqttHBIntervalHandlerSendMessage();
            detectJoinId(uid, classId);
            if (listener != null){
                listener.onJoinedChannelSuccess();
            }

        }

        @Override
        public void onExitRoom(int reason) {
            super.onExitRoom(reason);
            LogUtil.i(TAG, "className:ResponseHandler methodName:onExitRoom\treason:" + reason);

        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            LogUtil.i(TAG, "className:ResponseHandler methodName:onRemoteUserEnterRoom\tuserId:" + userId);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            LogUtil.i(TAG, "className:ResponseHandler methodName:onFirstVideoFrame\tuserId:" + userId + "\tstreamType:" + streamType + "\twidth:" + width + "\theight:" + height);
            super.onFirstVideoFrame(userId, streamType, width, height);
            // Real user ids return early. Only an empty id or the literal text "null" reaches the
            // extra log line, and nothing else is done either way.
            if (!TextUtils.isEmpty(userId) && !"null".equalsIgnoreCase(userId)) {
                return;
            }
            LogUtil.i(TAG, "className:ResponseHandler methodName:onFirstVideoFrame userId is null");
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            super.onUserVideoAvailable(userId, available);
            LogUtil.i(TAG, "className:ResponseHandler methodName:onUserVideoAvailable\tuserId:" + userId + "\tavailable:" + available);
            if (listener == null){
                return;
            }
            if(available) {
                // When video turns on, both onUserJoinRoom and onUserStreamJoin fire, so the
                // caller treats a visible stream as the user having joined.
                listener.onUserJoinRoom(NumberUtil.toInt(userId), 0);
                listener.onUserStreamJoin(NumberUtil.toInt(userId), 0);

            }
            else {
                // When video turns off, a user still listed by ClassMemberInfoManager is reported
                // as muted rather than gone. For example, listed user "1001" triggers
                // onUserMuteVideo(1001, true). An unlisted user is only logged.
                if (ClassMemberInfoManager.getInstance().getCurrentUserId().contains(userId)) {
                    LogUtil.i(TAG, "className:ResponseHandler methodName:onUserVideoAvailable student is in class");
                    //在同一个 class 内 tencent 中 false 设置为静音
                    listener.onUserMuteVideo(NumberUtil.toInt(userId), true);
                }else {
                    LogUtil.i(TAG, "className:ResponseHandler methodName:onUserVideoAvailable user is offline");
                }
            }

        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            LogUtil.i(TAG, "className:ResponseHandler methodName:onRemoteUserLeaveRoom\tuserId:" + userId + "\treason:" + reason);
            super.onRemoteUserLeaveRoom(userId, reason);
            // The departure is recorded with the current classId and the SDK reason before the
            // listener hears of it.
            LogDataUtil.getLogDataUtil().dataOtherLeaveRoom(classId, String.valueOf(userId), reason);

            if (listener != null){
                listener.onUserLeaved(NumberUtil.toInt(userId), 0);
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message) {
            super.onRecvCustomCmdMsg(userId, cmdId, seq, message);
            // The bytes are decoded with the platform default charset. The result is handed to
            // MsgManager under code 5, and cmdId and seq are ignored.
            String data = new String(message);
            MsgManager.getInstance().receiveMsg(5, data);

        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            super.onNetworkQuality(trtcQuality, arrayList);
            int netLevel;
            // The local quality is posted first. Then one event is posted per non-null remote
            // entry, so local plus two remote users yields three EventNetworkQuality posts, each
            // tagged with the inherited type.
            if(trtcQuality != null) {
                netLevel = trtcQuality.quality;
                String userId = trtcQuality.userId;
                EventBus.getDefault().post(new EventNetworkQuality(type, NumberUtil.toInt(userId), netLevel));
            }

            // A null or empty remote list ends the method after the local event alone.
            if (arrayList == null || arrayList.size() == 0){
                return;
            }

            for (TRTCCloudDef.TRTCQuality quality : arrayList) {
                if (quality == null) {
                    continue;
                }
                String userId = quality.userId;
                netLevel = quality.quality;
                EventBus.getDefault().post(new EventNetworkQuality(type, NumberUtil.toInt(userId), netLevel));
            }

        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            LogUtil.e(TAG, "className:ResponseHandler methodName:onConnectionLost");
            if (listener != null){
                listener.onConnectionLost();
            }
        }

        @Override
        public void onConnectionRecovery() {
            super.onConnectionRecovery();
            LogUtil.i(TAG, "className:ResponseHandler methodName:onConnectionRecovery");
            if (listener != null){
                listener.onConnectionRecovery();
            }
        }
    }
}
