// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): init and setUserConfig
// keep their arguments, login and logout call back onSuccess, getConversation hands out
// conversations that deliver to no one. No message ever arrives.
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private String loginUser;
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public TIMSdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        this.sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config;
    }

    public void login(String identifier, String userSig, TIMCallBack callback) {
        loginUser = identifier;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(TIMCallBack callback) {
        loginUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }
}
