// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): device errors.
// The stand-in never calls it.
package com.zego.zegoliveroom.callback;

public interface IZegoDeviceEventCallback {
    void onDeviceError(String deviceName, int errorCode);
}
