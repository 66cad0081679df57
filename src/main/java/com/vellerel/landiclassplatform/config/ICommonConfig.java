package com.vellerel.landiclassplatform.config;

import android.content.Context;

/**
 * Every method returns void, so results have to be delivered through side effects.
 */
public interface ICommonConfig {

    /**
     * 获取通用配置
     */
    void callConfig(Context context);


    /**
     * 检查手机的 utc 时间与服务端的偏移量
     */
    void checkTimeOffset();

    void getClassContent();

    /**
     * 获取直播开始时间倒计时
     */
    void getLateTimeLimited();

    /**
     * 获取 MQTT 心跳间隔配置
     */
    void getMqttHeartBeatIntervalConfig();
}
