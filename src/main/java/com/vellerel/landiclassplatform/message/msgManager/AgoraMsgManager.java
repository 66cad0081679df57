package com.vellerel.landiclassplatform.message.msgManager;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * Description : 声网信令(Agora SIG)管理
 * The Agora signalling SDK is switched off (MsgManager.AgoraSigEnable is false and messages of
 * type TYPE_AGORA_SIG are dropped), so no signalling engine is loaded; only its version is asked
 * for, by the data log ("agora_sig_version").
 */
public class AgoraMsgManager {
    private static final String TAG = "AgoraMsgManager";
    private static volatile AgoraMsgManager instance;

    private AgoraMsgManager() {
    }

    public static AgoraMsgManager getInstance() {
        if (instance == null) {
            synchronized (AgoraMsgManager.class) {
                if (instance == null) {
                    instance = new AgoraMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * Like AgoraVideoManager.getSDKVersion without an engine: an empty string, since no signalling
     * SDK is loaded. The RTC version is reported separately as "agora_rtc_version".
     */
    public String getSDKVersion() {
        LogUtil.d(TAG, "getSDKVersion");
        return "";
    }
}
