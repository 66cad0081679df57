package com.vellerel.landiclassplatform.message.msgManager;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * Description : 声网 RTM 信令通道
 * Stand-in: the Agora RTM signalling service (and its SDK) can't be had in this build, so this
 * channel only keeps its state (class id, joined or not) and logs. It sends nothing over the
 * network and never receives; class messages still travel over MQTT and Tencent IM (MsgManager).
 */
public class AgoraRtmManager {
    private static final String TAG = "AgoraRtmManager";
    private static AgoraRtmManager instance;
    //当前加入的频道(classId)
    private String mChannelId;
    private boolean isJoined;

    private AgoraRtmManager() {
    }

    public static AgoraRtmManager getInstance() {
        if (instance == null) {
            synchronized (AgoraRtmManager.class) {
                if (instance == null) {
                    instance = new AgoraRtmManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加入以 classId 为名的信令频道
     */
    public void init(String classId) {
        LogUtil.i(TAG, "className:AgoraRtmManager methodName:init\tclassId:" + classId);
        if (TextUtils.isEmpty(classId)) {
            LogUtil.e(TAG, "className:AgoraRtmManager methodName:init classId is empty");
            return;
        }
        mChannelId = classId;
        isJoined = true;
    }

    /**
     * 发送频道消息; only logged, nothing leaves the device.
     */
    public void sendMessage(String message) {
        if (!isJoined || TextUtils.isEmpty(message)) {
            LogUtil.w(TAG, "className:AgoraRtmManager methodName:sendMessage not joined or empty message");
            return;
        }
        LogUtil.i(TAG, "className:AgoraRtmManager methodName:sendMessage\tchannel:" + mChannelId + "\tlength:" + message.length());
    }

    /**
     * 离开频道,断开信令
     */
    public void disconnectRtm() {
        LogUtil.i(TAG, "className:AgoraRtmManager methodName:disconnectRtm\tchannel:" + mChannelId);
        isJoined = false;
        mChannelId = null;
    }
}
