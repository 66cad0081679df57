// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): a room member's
// change.
package com.zego.zegoliveroom.entity;

public class ZegoUserState {
    public String userID;
    public String userName;
    /** 1: joined; 2: left */
    public int updateFlag;
    public int roomRole;
}
