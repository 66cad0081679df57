/*
 * Gives one lazily created shared instance through a static holder class; it declares no other
 * members.
 */
package com.vellerel.landiclassplatform.message.msgManager;

/**
 * Describe: Mqtt 的地址管理
 */

public class MqttAddressManager {

    public static MqttAddressManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final MqttAddressManager INSTANCE = new MqttAddressManager();
    }
}
