// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): result of
// loginRoom. The stand-in calls it on the main thread after loginRoom.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamInfos);
}
