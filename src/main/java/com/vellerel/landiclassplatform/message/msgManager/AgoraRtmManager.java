/*
 * Owns one RtmClient and at most one RtmChannel for the whole process. init tears down any earlier
 * session, creates a client and logs in with the current RTC info's rtm_token and the user id;
 * only a successful login leads to joinChannel. Both peer messages and channel messages are handed
 * to MsgManager.receiveMsg as TYPE_AGORA_RTM. sendMessage works only after the join callback has
 * set isJoined, and disconnectRtm leaves, logs out and releases everything. The methods touching
 * the client and channel fields are synchronized on the instance; the SDK callbacks run outside
 * that lock.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * Description : 声网 RTM 信令通道
 * Logs in to Agora RTM as this student (with the class's rtm_token), joins the channel named by the classId and hands every
 * message of the channel (or sent to this student) to MsgManager as TYPE_AGORA_RTM; sendMessage
 * sends on that channel.
 */
public class AgoraRtmManager {
    private static final String TAG = "AgoraRtmManager";
    //与声网视频同一个 app id (AgoraVideoManager)
    private static final String APP_ID = "YOUR_AGORA_APP_ID";
    /**
     * Volatile for the double-checked locking in getInstance, so another thread never sees a
     * half-built instance.
     */
    private static volatile AgoraRtmManager instance;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    //当前加入的频道(classId)
    private volatile String mChannelId;
    /**
     * Set by the join success callback and cleared by disconnectRtm; sendMessage refuses to send
     * while it is false.
     */
    private volatile boolean isJoined;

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
     * 登录 RTM 并加入以 classId 为名的信令频道
     */
    public synchronized void init(String classId) {
        LogUtil.i(TAG, "className:AgoraRtmManager methodName:init\tclassId:" + classId);
        // An empty classId returns before disconnectRtm, so an existing session is left untouched.
        if (TextUtils.isEmpty(classId)) {
            LogUtil.e(TAG, "className:AgoraRtmManager methodName:init classId is empty");
            return;
        }
        // Tearing down first means a second init drops the old client and channel. mChannelId is
        // assigned only afterwards because disconnectRtm sets it to null.
        disconnectRtm();
        mChannelId = classId;
        try {
            // If creation throws, mRtmClient stays null from the teardown, so sendMessage stays a
            // no-op until a later init succeeds.
            mRtmClient = RtmClient.createInstance(MyApplication.getInstance(), APP_ID, mClientListener);
        } catch (Exception e) {
            LogUtil.e(TAG, "className:AgoraRtmManager methodName:init createInstance:" + LogUtil.getStackTraceString(e));
            return;
        }
        // The login callback captures this local copy so joinChannel can tell whether this client
        // is still the current one.
        final RtmClient client = mRtmClient;
        //与 RTC 的 key 一样取自课堂信息(当前 RTC 即声网)
        CommonResultEntity.RtcSdkInfo rtcSdkInfo = UserProfileManger.getInstance().getCurrentRtcSdkInfo();
        // Without RTC info the login goes ahead with a null token.
        String token = rtcSdkInfo == null ? null : rtcSdkInfo.rtm_token;
        client.login(token, UserProfileManger.getInstance().getId(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtil.i(TAG, "className:AgoraRtmManager methodName:login onSuccess");
                // Runs on an SDK callback thread; joinChannel takes the instance lock itself
                // before checking the fields.
                joinChannel(client, classId);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtil.e(TAG, "className:AgoraRtmManager methodName:login onFailure\t" + errorInfo);
            }
        });
    }

    private synchronized void joinChannel(RtmClient client, final String classId) {
        // 登录期间已离开课堂或进入了另一课堂
        if (client != mRtmClient || !TextUtils.equals(classId, mChannelId)) {
            // Example: init("A") then init("B") before A's login returns; A's callback finds its
            // client replaced and returns without creating a channel.
            return;
        }
        final RtmChannel channel = client.createChannel(classId, mChannelListener);
        mRtmChannel = channel;
        channel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtil.i(TAG, "className:AgoraRtmManager methodName:join onSuccess\tchannel:" + classId);
                // Compares against the current channel. If disconnectRtm has already nulled
                // mRtmChannel, the flag is written false.
                isJoined = channel == mRtmChannel;
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // A failed join leaves isJoined false, so messages are not sent until a later init
                // joins.
                LogUtil.e(TAG, "className:AgoraRtmManager methodName:join onFailure\t" + errorInfo);
            }
        });
    }

    /**
     * Client-level messages come from a single peer addressed by user id, not from the channel.
     */
    private final RtmClientListener mClientListener = new RtmClientListener() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            LogUtil.i(TAG, "className:AgoraRtmManager methodName:onConnectionStateChanged\tstate:" + state + "\treason:" + reason);
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            LogUtil.i(TAG, "className:AgoraRtmManager methodName:onMessageReceived\tpeer:" + peerId);
            // Peer and channel messages go down the same MsgManager path with the same type, so
            // receivers cannot tell them apart.
            MsgManager.getInstance().receiveMsg(MsgManager.TYPE_AGORA_RTM, message.getText());
        }
    };

    private final RtmChannelListener mChannelListener = new RtmChannelListener() {
        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            LogUtil.i(TAG, "className:AgoraRtmManager methodName:onMessageReceived\tchannel member:" + fromMember.getUserId());
            MsgManager.getInstance().receiveMsg(MsgManager.TYPE_AGORA_RTM, message.getText());
        }
    };

    /**
     * 发送频道消息
     */
    public synchronized void sendMessage(String message) {
        // An empty message is refused along with the not-joined case; nothing is queued for later.
        if (!isJoined || mRtmChannel == null || TextUtils.isEmpty(message)) {
            LogUtil.w(TAG, "className:AgoraRtmManager methodName:sendMessage not joined or empty message");
            return;
        }
        mRtmChannel.sendMessage(mRtmClient.createMessage(message), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtil.i(TAG, "className:AgoraRtmManager methodName:sendMessage onSuccess");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtil.e(TAG, "className:AgoraRtmManager methodName:sendMessage onFailure\t" + errorInfo);
            }
        });
    }

    /**
     * 离开频道,断开信令
     */
    public synchronized void disconnectRtm() {
        LogUtil.i(TAG, "className:AgoraRtmManager methodName:disconnectRtm\tchannel:" + mChannelId);
        // The flags are cleared before the SDK objects are released, so sendMessage sees
        // not-joined from this point on.
        isJoined = false;
        mChannelId = null;
        if (mRtmChannel != null) {
            // leave and logout get no callback, and release follows at once without waiting for
            // their results.
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
        if (mRtmClient != null) {
            mRtmClient.logout(null);
            mRtmClient.release();
            // Nulling the client also makes the stale-client check in joinChannel fail for any
            // login still in flight.
            mRtmClient = null;
        }
    }
}
