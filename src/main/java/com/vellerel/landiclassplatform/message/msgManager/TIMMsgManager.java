/*
 * Wraps the Tencent IM SDK for one class session. init stores the class and teacher ids,
 * configures the SDK and its user listeners, logs in with the profile's id and media key, and
 * registers a listener that forwards each incoming plain text element to MsgManager. Outgoing text
 * goes out through sendMessage as one C2C message per id that ClassMemberInfoManager reports, or
 * to the group whose id is classId. One shared instance holds the TIMManager, the group manager
 * and the last conversation used, so init must run before sends or logout have any effect.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.content.Context;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.event.EventLogout;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

/**
 * IM manager
 */

public class TIMMsgManager {
    private static final String TAG = "TIMMsgManager";
    // Tencent IM SDK app id
    private static final int SDK_APP_ID = 0;
    /**
     * Created lazily by getInstance and then handed to every caller.
     */
    private static TIMMsgManager instance;
    /**
     * Set only by init; the send methods and disconnectIM check it for null, so before init they
     * send nothing and skip logout.
     */
    private TIMManager imManager;
    /**
     * Used as the group id, the group name and the Group conversation id, and incoming group
     * system elements are matched against it.
     */
    private String classId;
    private String teacherId;

    /**
     * Supplies both the login account id and the signature passed to login.
     */
    private final UserProfileManger profileManger = UserProfileManger.getInstance();
    /**
     * Assigned only in createGroup; until then sendGroupMessage returns early and disconnectIM
     * skips quitting the group.
     */
    private TIMGroupManager groupManager;
    /**
     * Overwritten by every send with the conversation it targets, so it holds the last
     * conversation written to.
     */
    protected TIMConversation mCurrentConversation;
    private int delayTime = 1;


    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static TIMMsgManager getInstance() {
        if (instance == null) {
            instance = new TIMMsgManager();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager; all fields except
     * profileManger and delayTime stay unset until init.
     */
    private TIMMsgManager() {
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context, String classId, String teacherId) {
        // The ids are stored first because the message listener registered below reads classId, as
        // do the group methods.
        this.classId = classId;
        this.teacherId = teacherId;
        // The stored profile id serves both as the log tag value and as the login identity passed
        // to connect.
        String account = profileManger.getId();
        LogUtil.i(TAG, "className:TIMMsgManager methodName:init" + "\taccount:" + account);
        imManager = TIMManager.getInstance();

        TIMSdkConfig config = imManager.getSdkConfig();
        // The SDK is initialized with a config built from SDK_APP_ID, with SDK log printing
        // switched off.
        config = new TIMSdkConfig(SDK_APP_ID);
        config.enableLogPrint(false);
        imManager.init(context, config);

        // The user listeners are attached through this config, which is set on the SDK before
        // connect starts the login; apart from forced offline, every callback only logs.
        TIMUserConfig userConfig = new TIMUserConfig()
                //设置用户状态变更事件监听
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        // A forced offline is the one status change with an effect: an EventLogout
                        // is posted to the default EventBus for its subscribers to handle.
                        LogUtil.i(TAG, "className:TIMMsgManager methodName:onForceOffline");
                        EventBus.getDefault().post(new EventLogout());
                    }

                    @Override
                    public void onUserSigExpired() {
                        // An expired signature is only logged; nothing here logs in again.
                        LogUtil.e(TAG, "className:TIMMsgManager methodName:onUserSigExpired");
                    }
                })
                //设置网络状态变更事件
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        LogUtil.i(TAG, "className:TIMMsgManager methodName:setConnectionListener onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        LogUtil.e(TAG, "className:TIMMsgManager methodName:setConnectionListener onDisconnected" + "\tcode:" + code + "\tdesc:" + desc);
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        LogUtil.e(TAG, "className:TIMMsgManager methodName:setConnectionListener onWifiNeedAuth" + "\tname:" + name);
                    }
                })
                //设置群组资料变更事件监听回调
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem timGroupTipsElem) {

                        LogUtil.i(TAG, "className:TIMMsgManager methodName:setGroupEventListener onGroupTipsEvent");
                    }
                })
                //设置刷新监听
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        LogUtil.i(TAG, "className:TIMMsgManager methodName:setRefreshListener onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> list) {
                        LogUtil.i(TAG, "className:TIMMsgManager methodName:setRefreshListener onRefreshConversation");
                        // The list may be null, so its size is logged only when it is present.
                        if (list != null) {
                            LogUtil.i(TAG, "className:TIMMsgManager methodName:setRefreshListener onRefreshConversation" + "\tsize:" + list.size());
                        }
                    }
                });
        // Turns off the SDK's local message storage for this user before the config is applied.
        userConfig.disableStorage();
        TIMManager.getInstance().setUserConfig(userConfig);

        // getMediaKey(true) gives the signature that is paired with account for the login.
        String sig = profileManger.getMediaKey(true);
        // Login is asynchronous: init goes straight on to register the message listener without
        // waiting for the login result.
        connect(account, sig);

        //注册消息监听，群组和C2C消息
        imManager.addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                LogUtil.i(TAG, "className:TIMMsgManager methodName:addMessageListener onNewMessages");
                // Every message of each delivered batch is inspected; its elements are
                // walked in order.
                for (TIMMessage message : list) {
                for (int i = 0; i < message.getElementCount(); i++) {
                    TIMElem elem = message.getElement(i);
                    // A group system element is acted on only when its group id is non-empty and
                    // equals classId.
                    if (elem instanceof TIMGroupSystemElem) {
                        TIMGroupSystemElem systemElem = (TIMGroupSystemElem) elem;
                        String id = systemElem.getGroupId();
                        if (!TextUtils.isEmpty(id) && id.equals(classId)) {
                            systemElem.getOpGroupMemberInfo();
                            systemElem.getOpReason();
                        }
                    } else if (elem instanceof TIMTextElem) {
                        TIMTextElem textElem = (TIMTextElem) elem;
                        String text = textElem.getText();
                        // Only elements whose type is Text are forwarded, each to
                        // MsgManager.receiveMsg with the fixed code 4; a message holding two text
                        // elements therefore causes two calls.
                        if (elem.getType() == TIMElemType.Text) {
                            LogUtil.i(TAG, "className:TIMMsgManager methodName:onNewMessages" + "\ttext:" + text);
                            MsgManager.getInstance().receiveMsg(4, text);
                        }
                    } else {
                        // Any other kind of element is logged and skipped, and the loop moves on
                        // to the next element.
                        LogUtil.e(TAG, "className:TIMMsgManager methodName:onNewMessages elem not text elem");
                    }
                }
                }
                return false; //返回true将终止回调链，不再调用下一个新消息监听器
            }
        });
    }


    /**
     * Starts the SDK login for id with sig; both the error and the success callback only log, so
     * callers learn nothing of the outcome.
     */
    private void connect(String id, String sig) {
        LogUtil.i(TAG, "className:TIMMsgManager methodName:connect" + "\taccount:" + id);
        imManager.login(id, sig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "className:TIMMsgManager methodName:login onError" + "\tcode:" + i + "\tdesc:" + s);
            }

            @Override
            public void onSuccess() {
                LogUtil.i(TAG, "className:TIMMsgManager methodName:login onSuccess");
            }
        });
    }

    /**
     * Builds a Public group whose id and name are both classId and that anyone may join, then asks
     * the SDK to create it; a failure passes its error code on to checkErrorCodeForJoin.
     */
    private void createGroup() {
        groupManager = TIMGroupManager.getInstance();
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Public", classId);
        param.setGroupId(classId);
        param.setGroupName(classId);
        param.setGroupType("Public");
        param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_ANY);

        groupManager.createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "className:TIMMsgManager methodName:createGroup->onError" + "\tcode:" + i + "\tdesc:" + s);
                TIMMsgManager.this.checkErrorCodeForJoin(i);
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, "className:TIMMsgManager methodName:createGroup->onSuccess" + "\ts:" + s);
            }
        });
    }

    /**
     * Only codes 10021 and 10025 lead to an applyJoinGroup request for classId; any other code
     * ends after the log line. groupManager is non-null here because this is only reached from
     * createGroup's callback, after the assignment.
     */
    private void checkErrorCodeForJoin(int errorCode) {
        LogUtil.e(TAG, "className:TIMMsgManager methodName:checkErrorCodeForJoin" + "\tcode:" + errorCode);
        if (errorCode == 10021 || errorCode == 10025) {
            groupManager.applyJoinGroup(classId, "group exists", new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG, "className:TIMMsgManager methodName: applyJoinGroup onError" + "\tcode:" + i + "\tdesc:" + s);
                }

                @Override
                public void onSuccess() {
                    LogUtil.i(TAG, "className:TIMMsgManager methodName:applyJoinGroup onSuccess");
                }
            });
        }
    }


    /**
     * Fans the text out as separate C2C messages: with three ids in the set, doSendMessage runs
     * three times, each with its own callback. A null or empty set is logged and nothing is sent.
     */
    public void sendMessage(final String callRingStr) {
        LogUtil.i(TAG, "className:TIMMsgManager methodName:sendMessage");
        Set<String> ids = ClassMemberInfoManager.getInstance().getCurrentUserId();
        if (ids == null || ids.size() == 0) {
            LogUtil.i(TAG, "className:TIMMsgManager methodName:sendMessage user id set is empty");
            return;
        }
        for (String uid : ids) {
            LogUtil.i(TAG, "className:TIMMsgManager methodName:sendMessage" + "\tuid:" + uid);
            doSendMessage(callRingStr, uid);
        }

    }

    /**
     * Sends the text to the Group conversation keyed by classId; it needs createGroup to have set
     * groupManager and init to have set imManager, and otherwise returns after logging.
     */
    private void sendGroupMessage(String message) {
        LogUtil.i(TAG, "className:TIMMsgManager methodName:sendGroupMessage" + "\tcontent:" + message);
        if (groupManager == null) {
            LogUtil.e(TAG, "className:TIMMsgManager methodName:sendGroupMessage groupManager is null");
            return;
        }
        if (imManager == null) {
            LogUtil.e(TAG, "className:TIMMsgManager methodName:sendGroupMessage sig is null");
            return;
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText(message);

        int flag = msg.addElement(text);
        LogUtil.i(TAG, "className:TIMMsgManager methodName:sendGroupMessage" + "\tresult:" + flag);

        // addElement returns 0 when the element is accepted; any other value stops here, before a
        // conversation is fetched.
        if (flag != 0) {
            LogUtil.e(TAG, "className:TIMMsgManager methodName:sendGroupMessage");
            return;
        }
        // Fetching the conversation also replaces mCurrentConversation, so it now points at the
        // class group.
        mCurrentConversation = imManager.getConversation(TIMConversationType.Group, classId);
        mCurrentConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "className:TIMMsgManager methodName:sendGroupMessage onError" + "\tcode:" + i + "\tdesc:" + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                LogUtil.i(TAG, "className:TIMMsgManager methodName:sendGroupMessage onSuccess");
            }
        });
    }

    /**
     * Builds a message holding one text element and sends it to the C2C conversation for uid; if
     * init has not run, the call does nothing and logs nothing.
     */
    private void doSendMessage(String message, String uid) {
        if (imManager != null) {
            TIMMessage msg = new TIMMessage();
            TIMTextElem text = new TIMTextElem();
            text.setText(message);
            if (msg.addElement(text) != 0) {
                LogUtil.e(TAG, "className:TIMMsgManager methodName:sendMessage");
                return;
            }
            // Each recipient gets its own conversation lookup, and mCurrentConversation ends up on
            // the last uid served.
            mCurrentConversation = imManager.getConversation(TIMConversationType.C2C, uid);
            mCurrentConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG, "className:TIMMsgManager methodName:sendMessage onError" + "\tcode:" + i + "\tdesc:" + s);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    LogUtil.i(TAG, "className:TIMMsgManager methodName:sendMessage onSuccess");
                }
            });
        }
    }

    /**
     * Quits the classId group only if groupManager was set, then logs out if init ran; both
     * requests are asynchronous and their results are only logged.
     */
    public void disconnectIM() {
        if (groupManager != null) {
            groupManager.quitGroup(classId, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG, "className:TIMMsgManager methodName:disconnectIM onError" + "\tcode:" + i + "\tdesc:" + s);
                }

                @Override
                public void onSuccess() {
                    LogUtil.i(TAG, "className:TIMMsgManager methodName:quitGroup onSuccess");
                }
            });
        }
        if (imManager != null) {
            imManager.logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG, "className:TIMMsgManager methodName:logout onError" + "\tcode:" + i + "\tdesc:" + s);
                }

                @Override
                public void onSuccess() {
                    LogUtil.i(TAG, "className:TIMMsgManager methodName:logout onSuccess");
                }
            });
        }
    }


    private void relogin() {
    }

    public void changeChannel(String channel) {

    }
}
