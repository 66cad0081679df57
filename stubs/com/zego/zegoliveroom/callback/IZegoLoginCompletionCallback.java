// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): result of
// loginRoom. The stand-in never calls it.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamInfos);
}
