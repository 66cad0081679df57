// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): connection
// listener. The stand-in never calls it.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
