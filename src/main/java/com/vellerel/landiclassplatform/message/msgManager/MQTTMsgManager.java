/*
 * Runs one MQTT session for a student in a class, kept in a single shared instance. init stores
 * the user and class ids, picks a broker, builds connect options with the HTTP session id as
 * password, and connects. A successful connect saves the broker as the default, sets an offline
 * buffer and subscribes to the channel and p2p topics. Every arriving message goes to
 * MsgManager.receiveMsg with type 1. A failed connect moves on to the next broker in the user's
 * list, and after the last one it waits 5 seconds before going round again; a lost connection or
 * restored network retries the current broker. disconnectMQTT sets isDisconnectMqtt, which makes
 * every later startConnect return at once, and releases the client, so init must run again to
 * reconnect.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.config.EnvConfig;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.event.EventNetChanged;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.NetWorkChangeReceiver;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Describe: MQTT连接的管理者
 */

public class MQTTMsgManager {

    /**
     * Built into topic names and passed to the analytics calls; set by init.
     */
    private String uid;
    private String classId;

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static MQTTMsgManager instance;
    private Context mContext;

    //消息的发送与接收
    private MqttAndroidClient client;
    /**
     * Rebuilt by each init that gets past the credential check; startConnect reads it on every
     * attempt, so init sets it before its first call.
     */
    private MqttConnectOptions options;
    private ScheduledExecutorService scheduler;
    private static final String PREFIX_MQTT = "tcp://";
    private String mHost;
    /**
     * QoS 1 (at least once) is used for both subscribing and publishing.
     */
    private int QOS = 1;
    private String mClientID;
    private UserBean mUserBearn;
    /**
     * Broker entries in host:port form without the prefix, filled by getMqttIpAddress; in
     * environment 3 init does not fill it, so it stays as an earlier call left it.
     */
    private List<String> mMqttList;
    private static final String TAG = "MQTTMsgManager";
    /**
     * Set by disconnectMQTT and cleared by init; while true, startConnect does nothing, so pending
     * retries and network events stop reconnecting.
     */
    private boolean isDisconnectMqtt = false;
    /**
     * True when the broker being tried is the last candidate; onFailure reads it to choose a
     * delayed retry over an immediate switch, then clears it.
     */
    private boolean isLastMqttUrl;

    private MQTTMsgManager() {
    }

    public static MQTTMsgManager getInstance() {
        if (instance == null) {
            instance = new MQTTMsgManager();
        }
        return instance;
    }

    /**
     * 初始化mqtt连接
     *
     * @param context 环境
     * @param uid     userId
     * @param classId classId
     */
    public void init(Context context, String uid,String classId) {
        this.mContext = context;
        isDisconnectMqtt = false;
        this.uid = uid;
        this.classId = classId;
        registerEventBus();
        // Environment 3 uses a fixed broker; any other environment picks one from the user's
        // profile.
        if (com.vellerel.landiclassplatform.config.EnvConfig.currentEnv() != 3) {
            mHost = PREFIX_MQTT + getMqttIpAddress();
            LogUtil.i(TAG, "init\t mqtt host:" + mHost);
        } else {
            mHost = "tcp://192.168.2.245:1883";
        }

        // Client id and user name come from the profile id, not from the uid argument.
        mClientID = "client_student_" + UserProfileManger.getInstance().getId();
        LogUtil.d("MQTTMsgManager client_student_", mClientID);
        String username = "username_student_" + UserProfileManger.getInstance().getId();
        LogUtil.i("[MQTT]" + TAG + " userName:", username);
        // The PHP session id from the HTTP client is the broker password; if it is empty, init
        // stops here.
        String password = AsyncHttpClientUtil.getPhpSessionId();
        LogUtil.i(TAG, "init\tpassWord is empty:" + TextUtils.isEmpty(password));
        // On any empty value init returns before creating a client or connecting; options keeps
        // whatever an earlier init set.
        if (TextUtils.isEmpty(mHost)
                || TextUtils.isEmpty(mClientID)
                || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
            LogUtil.e(TAG, "[MQTT]host client username password maybe null ");
            return;
        }
        // The client is built once and reused by later init calls until disconnectMQTT sets it to
        // null; its creation URI is later overridden through options.setServerURIs.
        if (client == null) {
            LogUtil.d(TAG, "[MQTT]client is null");
            client = new MqttAndroidClient(mContext, mHost, mClientID);
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    LogUtil.i(TAG, "connectComplete\treconnect:" + reconnect + "\tserverURI:" + serverURI);
                    if (reconnect) {
                        LogUtil.d(TAG, "[MQTT]reconnect----------" + serverURI);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    // Records the loss with code 10001, then retries the same broker without
                    // switching.
                    LogUtil.getDataUtil().dataMqttLost(MQTTMsgManager.this.classId, 10001);
                    LogUtil.e(TAG, "[MQTT]connectionLost----------:" + LogUtil.getStackTraceString(cause));
                    startConnect(false);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    LogUtil.i(TAG, "[MQTT]messageArrived\ttopic:" + topic);
                    // Messages from both subscribed topics arrive here and go on as plain strings.
                    MsgManager.getInstance().receiveMsg(1, message.toString());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    LogUtil.i(TAG, "[MQTT]deliveryComplete---------" + token.isComplete());
                }
            });
        }
        // Clean session means the broker keeps no subscriptions between connects, which is why
        // every successful connect subscribes again. With automatic reconnect off, only
        // connectionLost, onFailure and network events bring the session back. The timeout is 10
        // seconds and the keep-alive is 20 seconds.
        options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName(username);
        options.setPassword(password.toCharArray());
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(20);
        options.setAutomaticReconnect(false);
        startConnect(false);
    }

    /**
     * The check stops a repeated init from registering this instance twice.
     */
    private void registerEventBus() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Returns the saved default if it is non-empty and either appears in the list or the list is
     * empty; otherwise it returns the first list entry, or a fixed fallback when both are missing.
     * With default "a:1" and list ["b:1","a:1"] it returns "a:1"; with list ["b:1"] it returns
     * "b:1". It also caches the user bean and broker list that getMqttChangeUrl rotates through.
     */
    private String getMqttIpAddress() {
        LogUtil.i(TAG, "Method getMqttIpAddress");
        mUserBearn = UserProfileManger.getInstance().getUserBean();
        mMqttList = mUserBearn.mqtt_list;
        String defaultMqttAddress = UserProfileManger.getInstance().getMqttDefaultAddress();
        if (!TextUtils.isEmpty(defaultMqttAddress)) {
            if (mMqttList != null && mMqttList.size() != 0) {
                if (mMqttList.contains(defaultMqttAddress)) {
                    LogUtil.i(TAG, "getMqttIpAddress\t contain mqtt address");
                    return defaultMqttAddress;
                } else {
                    LogUtil.i(TAG, "getMqttIpAddress\t not contain mqtt address");
                    return mMqttList.get(0);
                }
            } else {
                LogUtil.e(TAG, "getMqttIpAddress\tmMqttList == null || mMqttList.size() == 0");
                return defaultMqttAddress;
            }

        } else {
            LogUtil.i(TAG, "getMqttIpAddress\tdefaultMqttAddress is null");
            if (mMqttList != null && mMqttList.size() != 0) {
                LogUtil.i(TAG, "getMqttIpAddress\tmMqttList.get(0):" + mMqttList.get(0));
                return mMqttList.get(0);
            } else {
                LogUtil.e(TAG, "getMqttIpAddress\tmMqttList == null || mMqttList.size() == 0");
                return "mqtt.example:1883";
            }
        }
    }

    /**
     * false retries the current broker; true first moves on to the next candidate.
     */
    private void startConnect(boolean isChangeServerUrl) {
        LogUtil.i(TAG, "startConnect\tisChangeServerUrl:" + isChangeServerUrl);
        LogUtil.i(TAG, "startConnect\tisNetCollect:" + NetWorkChangeReceiver.isNetConnected());
        LogUtil.i(TAG, "startConnect\tisDisconnectMqtt:" + isDisconnectMqtt);
        // After disconnectMQTT, every retry path ends here.
        if (isDisconnectMqtt) {
            return;
        }
        if (isChangeServerUrl) {
            String url = PREFIX_MQTT + getMqttChangeUrl();
            LogUtil.i(TAG, "startConnect\tnewMqttUrl:" + url);
            if (!TextUtils.isEmpty(url) && url.equals(mHost)) {
                isLastMqttUrl = true;
            }
            mHost = url;
            // Connect attempts use this URI instead of the one the client was created with.
            options.setServerURIs(new String[]{mHost});
        }

        try {
            LogUtil.getDataUtil().dataMqttLoginStart(classId);
            LogUtil.i(TAG, "startConnect\toptions.isCleanSession():" + options.isCleanSession());
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Saving the working broker lets the next getMqttIpAddress prefer it.
                    if (mHost.startsWith(PREFIX_MQTT)) {
                        String saveHostWithoutTCP = mHost.substring(PREFIX_MQTT.length());
                        LogUtil.i(TAG, "onSuccess\tsaveHostWithoutTCP:" + saveHostWithoutTCP);
                        UserProfileManger.getInstance().setMqttDefaultAddress(saveHostWithoutTCP);
                    }
                    LogUtil.getDataUtil().dataMqttLoginSuccess(classId);
                    LogUtil.d(TAG, "[MQTT]connect onSuccess");
                    // While disconnected, up to 100 messages are kept in memory only; because the
                    // oldest are not deleted, new publishes are refused once the buffer is full.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    client.setBufferOpts(disconnectedBufferOptions);
                    // This runs after every successful connect because the clean session drops
                    // earlier subscriptions.
                    subscribeToTopic();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.getDataUtil().dataMqttLoginFailure(classId, 1000);
                    LogUtil.e(TAG, "[MQTT]connect failure:" + LogUtil.getStackTraceString(exception));
                    LogUtil.i(TAG, "onFailure\tisLastMqttUrl:" + isLastMqttUrl);
                    // With list [A,B,C], a failure on A switches to B at once; B fails and
                    // rotation returns C with the flag set; C fails, the flag clears and a retry
                    // runs 5 seconds later, wrapping to A.
                    if (isLastMqttUrl) {
                        mqttHandler.sendEmptyMessageDelayed(0, 5000);
                        isLastMqttUrl = false;
                    } else {
                        startConnect(true);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown by the connect call itself land here; they are logged and no
            // retry is scheduled.
            LogUtil.e(TAG, "[MQTT]startConnect:" + LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }

    }

    /**
     * Used only for the delayed retry; the message content is ignored and any message starts a
     * switch to the next broker.
     */
    @SuppressLint("HandlerLeak")
    private Handler mqttHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.i(TAG, "handleMessage\treceive mqtt message:");
            startConnect(true);
        }
    };

    //切换服务地址
    private String getMqttChangeUrl() {
        // Returns the host:port after the current host in the list, wrapping from the last entry
        // to the first, and sets isLastMqttUrl when the returned entry is the last. It returns the
        // first entry if the current host is not listed, and the current host when there is no
        // list, so retries stay on it.
        LogUtil.i(TAG, "getMqttChangeUrl\tmHost:" + mHost);
        if (mMqttList != null && mMqttList.size() != 0) {
            // The prefix is removed so the host can be compared with list entries, which lack it.
            String ipPortStr = mHost.substring(PREFIX_MQTT.length());
            LogUtil.i(TAG, "getMqttChangeUrl\tipPortStr:" + ipPortStr);
            if (mMqttList.contains(ipPortStr)) {
                for (int i = 0; i < mMqttList.size(); i++) {
                    if (TextUtils.equals(mMqttList.get(i), ipPortStr)) {
                        // Wrapping does not set the flag; a one-entry list is caught instead by
                        // the equality check in startConnect.
                        if (i == mMqttList.size() - 1) {
                            LogUtil.i(TAG, "getMqttChangeUrl\tlast mqtt size mMqttList.get(0):" + mMqttList.get(0));
                            return mMqttList.get(0);
                        } else {
                            LogUtil.d(TAG, "getMqttChangeUrl\ti:" + i + "\tmMqttList.get(i+1):" + mMqttList.get(i + 1));
                            if (i + 1 == mMqttList.size() - 1) {
                                isLastMqttUrl = true;
                            }
                            return mMqttList.get(i + 1);
                        }
                    }
                }
                return mMqttList.get(0);
            } else {
                LogUtil.i(TAG, "getMqttChangeUrl\t mMqttList first url：" + mMqttList.get(0));
                return mMqttList.get(0);
            }
        } else {
            LogUtil.e(TAG, "getMqttChangeUrl\tmMqttList == null || mMqttList.size() == 0");
            LogUtil.i(TAG, "getMqttChangeUrl\tmHost:" + mHost);
            String ipPortStr = mHost.substring(PREFIX_MQTT.length());
            return ipPortStr;
        }
    }

    /**
     * Subscribes the class channel and this user's p2p topic; a failed subscription is only logged
     * and not retried.
     */
    private void subscribeToTopic() {
        try {
            if (client == null) {
                LogUtil.e(TAG, "subscribeToTopic client is null");
                return;
            }
            client.subscribe(TopicTool.getSubChannelTopic(classId), QOS, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.i(TAG, "[MQTT SUBSCRIBE]mqtt channel subscribe success");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String failReason = "";
                    if (exception != null) {
                        failReason = LogUtil.getStackTraceString(exception);
                    }
                    LogUtil.e(TAG, "[MQTT SUBSCRIBE]mqtt channel subscribe fail reason :" + failReason);
                }
            });
            //topic订阅p2p是监听单聊的消息
            client.subscribe(TopicTool.getSubP2PTopic(uid, classId), QOS, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.i(TAG, "[MQTT SUBSCRIBE]mqtt p2p subscribe success");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String failReason = "";
                    if (exception != null) {
                        failReason = LogUtil.getStackTraceString(exception);
                    }
                    LogUtil.e(TAG, "[MQTT SUBSCRIBE]mqtt p2p subscribe fail reason :" + failReason);
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "[MQTT]subscribeToTopic:" + LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }

    }

    /**
     * Publishes to the class channel topic; an empty payload or a lost connection drops the
     * message silently.
     */
    public void sendMessage(String payload) {
        if (client != null && !TextUtils.isEmpty(payload)) {
            boolean alreadyConnected = isAlreadyConnected();
            if (alreadyConnected) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                MqttMessage message = new MqttMessage(payload.getBytes());
                message.setQos(QOS);
                try {
                    client.publish(TopicTool.getSubChannelTopic(classId), message);
                } catch (Exception e) {
                    LogUtil.e(TAG, "[MQTT]sendMessage:" + LogUtil.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same guards as sendMessage, but publishes to the fixed heartbeat topic.
     */
    public void sendHeartBeat(String payload) {
        if (client != null && !TextUtils.isEmpty(payload)) {
            boolean alreadyConnected = isAlreadyConnected();
            if (alreadyConnected) {
                MqttMessage message = new MqttMessage(payload.getBytes());
                message.setQos(QOS);
                try {
                    client.publish(TopicTool.TOPIC_MQTT_HEART_BEAT, message);
                } catch (Exception e) {
                    LogUtil.e(TAG, "[MQTT]sendHeartBeat:" + LogUtil.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Publishes to the fixed help-desk topic with the same guards.
     */
    public void sendHelpDeskTeacher(String payload) {
        if (client != null && !TextUtils.isEmpty(payload)) {
            boolean alreadyConnected = isAlreadyConnected();
            if (alreadyConnected) {
                MqttMessage message = new MqttMessage(payload.getBytes());
                message.setQos(QOS);
                try {
                    client.publish(TopicTool.TOPIC_HELP_DESK, message);
                } catch (Exception e) {
                    LogUtil.e(TAG, "[MQTT]sendHelpDeskTeacher:" + LogUtil.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Publishes to the in-class topic for the current classId.
     */
    public void sendInClass(String payload) {
        if (client != null && !TextUtils.isEmpty(payload)) {
            boolean alreadyConnected = isAlreadyConnected();
            if (alreadyConnected) {
                MqttMessage message = new MqttMessage(payload.getBytes());
                message.setQos(QOS);
                try {
                    client.publish(TopicTool.getSubInClassTopic(classId), message);
                } catch (Exception e) {
                    LogUtil.e(TAG, "[MQTT]sendInClass:" + LogUtil.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
        }
    }

    //判断mqtt的mClient是否已经连接了
    public boolean isAlreadyConnected() {
        // False when there is no client or when isConnected throws.
        if (client != null) {
            try {
                boolean connected = client.isConnected();
                if (connected) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "[MQTT]isAlreadyConnected:" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Description: 断开MQTT连接和卸载mqtt订阅的主题，置空很重要，避免上一次的订阅消息影响下一个会话
     */
    public void disconnectMQTT() {
        LogUtil.d("TAG_APP", "[MQTT]断开MQTT连接:" + SystemClock.elapsedRealtime());

        // The flag is set before teardown so that any startConnect that runs later, from a pending
        // retry or an event, returns at once.
        unRegisterEventBus();
        isDisconnectMqtt = true;
        LogUtil.d(TAG, "[MQTT]classId\t" + classId);
        LogUtil.d(TAG, "[MQTT]uid\t" + uid);
        LogUtil.d(TAG, "[MQTT]classId\t" + classId);
        try {
            synchronized (MQTTMsgManager.class) {
                if (client != null) {
                    // With either id empty, it returns leaving the client in place; event handling
                    // and reconnects are already switched off.
                    if (TextUtils.isEmpty(classId) || TextUtils.isEmpty(uid)) {
                        LogUtil.e(TAG, "[MQTT]TextUtils.isEmpty(classId)|| TextUtils.isEmpty(uid) is null");
                        return;
                    }
                    String channelSubscribeTopic = TopicTool.getSubChannelTopic(classId);
                    LogUtil.i(TAG, "disconnectMQTT\tsubChannelTopic:" + channelSubscribeTopic);
                    String p2pSubscribeTopic = TopicTool.getSubP2PTopic(uid, classId);
                    LogUtil.i(TAG, "disconnectMQTT\tsubP2PTopic:" + p2pSubscribeTopic);
                    String teacherInClassTopic = TopicTool.getSubInClassTopic(classId);
                    LogUtil.i(TAG, "disconnectMQTT\tteacherInClassTopic:" + teacherInClassTopic);
                    // The topic names are built from the same ids and helpers used for subscribing
                    // and publishing.
                    String[] array = {
                            channelSubscribeTopic,
                            p2pSubscribeTopic,
                            teacherInClassTopic,
                            TopicTool.TOPIC_MQTT_HEART_BEAT
                    };
                    client.unsubscribe(array);
                    // After unsubscribing, the service resources are released and the client
                    // closed, disconnected and set to null, so the next init builds a new client
                    // with the current host and client id.
                    client.unregisterResources();
                    client.close();
                    client.disconnect();
                    client.setCallback(null);
                    client = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[MQTT]disconnectMqtt:" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * Builds topic strings from fixed prefixes; the prefix fields are public static and can be
     * reassigned.
     */
    public static class TopicTool {
        //订阅组播频道的topic
        public static String TOPIC_HEAD1 = "tp/vellerel/signal/channel/";
        //订阅单播频道的topic
        public static String TOPIC_HEAD2 = "tp/vellerel/signal/p2p/";
        public static String TOPIC_MQTT_HEAD3_IN_CLASS = "tp/vellerel/signal/server/channel/";
        //学生发送心跳消息
        public static String TOPIC_MQTT_HEART_BEAT = "tp/vellerel/signal/user/heartbeat";
        public static String TOPIC_HELP_DESK = "tp/vellerel/signal/server";


        /**
         * 订阅组播频道的topic
         *
         * @param classId classId
         * @return channelTopic
         */
        public static String getSubChannelTopic(String classId) {
            // With classId "42" this gives TOPIC_HEAD1 + "42/message".
            return TOPIC_HEAD1 + classId + "/message";
        }


        /**
         * 订阅这个P2P频道的topic就能收到单播的消息
         *
         * @param uid     uid
         * @param classId classId
         * @return p2pTopic
         */
        public static String getSubP2PTopic(String uid, String classId) {
            // With uid "7" and classId "42" this gives TOPIC_HEAD2 + "7/channel/42".
            return TOPIC_HEAD2 + uid + "/channel/" + classId;
        }

        /**
         * @param classId classId
         * @return inClassTopic
         */
        public static String getSubInClassTopic(String classId) {
            return TOPIC_MQTT_HEAD3_IN_CLASS + classId + "/message";
        }
    }

    /**
     * EventBus calls this for each EventNetChanged while the manager is registered. When the
     * network comes back it retries the current broker; a network loss needs no action here
     * because connectionLost handles the broken session.
     */
    public void onEvent(EventNetChanged msg) {
        LogUtil.i(TAG, "Method onEvent EventNetChanged");
        if (msg.isNetworkConnected) {
            LogUtil.d("TAG_APP", "[上课界面]收到网络恢复正常的消息");
            startConnect(false);
        } else {
            LogUtil.d("TAG_APP", "[上课界面]收到网络异常的消息");
        }
    }

    /**
     * The check lets disconnectMQTT run more than once without unregistering an instance that is
     * not registered.
     */
    private void unRegisterEventBus() {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

}
