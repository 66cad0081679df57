// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): a stream and its
// user.
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
    public String userID;
    public String streamID;
}
