// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): result of
// initSDK. The stand-in never calls it.
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
