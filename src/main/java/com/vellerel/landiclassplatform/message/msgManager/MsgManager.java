/*
 * Sends each outgoing message string over MQTT, Agora RTM and Tencent IM, and passes incoming ones
 * to DealMsgManager. init starts the channels for a class and stores the ids that go along with
 * every received message; reset tears the channels down. The enable flags are constants, so the
 * set of channels is fixed, apart from the RTC type check on Agora RTM.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.content.Context;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * Description : 信息处理管理处理类
 */

public class MsgManager {
    private static final String TAG = "MsgManager";
    /**
     * Volatile, together with the double check in getInstance, so only one instance is built even
     * if threads race.
     */
    private static volatile MsgManager instance;
    private final boolean MQTTEnable = true;
    private final boolean AgoraVideoEnable = true;
    private final boolean AgoraSigEnable = false;
    private final boolean TencentIMEnable = true;
    private final boolean TRTCVideoEnable = true;
    private final boolean AgoraRtmEnable = true;
    public static final int TYPE_MQTT = 1;//默认
    public static final int TYPE_AGORA_VIDEO = 2;//声网不带SIG
    public static final int TYPE_AGORA_SIG = 3;//声网Sig
    public static final int TYPE_TRTC_IM = 4;   //腾讯IM
    public static final int TYPE_TRTC_VIDEO = 5; //腾讯视频
    public static final int TYPE_AGORA_RTM = 6; //声网Rtm
    private String classId;
    private String teacherId;
    private String otherId;
    private volatile MQTTMsgManager mqttMsgManager;
    private AgoraMsgManager agoraMsgManager;
    private AgoraRtmManager agoraRtmManager;
    private final TIMMsgManager timMsgManager;

    private MsgManager() {
        mqttMsgManager = MQTTMsgManager.getInstance();
        agoraRtmManager = AgoraRtmManager.getInstance();
        timMsgManager = TIMMsgManager.getInstance();
    }

    public static MsgManager getInstance() {
        if (instance == null) {
            synchronized (MsgManager.class) {
                if (instance == null) {
                    instance = new MsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * Agora RTM is started only when RTCBaseVideoManger.type is AGORA, so the video SDK choice has
     * to be set before this call.
     */
    public void init(Context context, String classId, String teacherId, String otherId, String mqttUrl) {
        LogUtil.i("init", "init\tmsgManager");
        this.classId = classId;
        this.teacherId = teacherId;
        this.otherId = otherId;
        {
            LogUtil.d(TAG, "init\tMQTTEnable:" + MQTTEnable + "\tAgoraSigEnable:" + AgoraSigEnable);
            if (MQTTEnable) {
                LogUtil.i(TAG, "className:MsgManager methodName:init mqtt message");
                mqttMsgManager.init(context, mqttUrl, classId);
            }
            if(RTCBaseVideoManger.type == RTCVideoMangerType.AGORA) {
                LogUtil.i(TAG, "className:MsgManager methodName:init init agora sig ");
                agoraRtmManager.init(classId);
            }
            if (TencentIMEnable) {
                LogUtil.i(TAG, "className:MsgManager methodName:init tencent im");
                timMsgManager.init(context,classId,teacherId);
            }
        }

    }


    /**
     * 收到消息
     *
     * @param type 消息类型
     * @param message 消息内容
     */
    public void receiveMsg(int type, String message) {
        LogUtil.i(TAG, "className:MsgManager methodName:receiveMsg\ttype:" + type);
        // Agora signalling messages are dropped. Every other source goes to DealMsgManager with
        // the teacherId and otherId stored by init.
        if (type == TYPE_AGORA_SIG) {
            return;
        }
        DealMsgManager.getInstance().dealMsg(type, message, teacherId, otherId);
    }

    /**
     * 发送消息
     *
     * @param message 消息内容
     */
    public void sendMsg(String message) {
        // The same string goes out on each active channel: MQTT, Agora RTM only while the RTC type
        // is AGORA, and Tencent IM.
        if (MQTTEnable) {
            mqttMsgManager.sendMessage(message);
        }
        if (AgoraVideoEnable) {
            if(RTCBaseVideoManger.type == RTCVideoMangerType.AGORA) {
                agoraRtmManager.sendMessage(message);
            }
        }
        if (TencentIMEnable) {
            timMsgManager.sendMessage(message);
        }

    }
    public void sendHeartBeat(String message) {
        // Heartbeats go over MQTT only, as do help-desk messages below.
        if (MQTTEnable) {
            mqttMsgManager.sendHeartBeat(message);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Disconnects MQTT, Agora RTM and Tencent IM, with RTM disconnected whatever the RTC type
        // is. DealMsgManager is reset last.
        LogUtil.d(TAG,"reset释放资源");
        LogUtil.getDataUtil().dataMqttLogout(classId);
        mqttMsgManager.disconnectMQTT();
        if (AgoraRtmEnable) {
            agoraRtmManager.disconnectRtm();
        }
        timMsgManager.disconnectIM();
        DealMsgManager.getInstance().reset();
    }
    public void sendHelpDeskMsg(String msg){
        if (MQTTEnable) {
            mqttMsgManager.sendHelpDeskTeacher(msg);
        }
    }
}
