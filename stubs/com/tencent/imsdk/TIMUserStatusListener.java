// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): user status
// listener. The stand-in never calls it.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
