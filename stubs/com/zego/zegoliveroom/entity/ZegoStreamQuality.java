// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): quality figures of
// a stream.
package com.zego.zegoliveroom.entity;

public class ZegoStreamQuality {
    public double videoBitrate;
    public double audioBitrate;
    public double videoFPS;
    public double videoCaptureFPS;
    public double audioBreakRate;
    public int quality;
    public int rtt;
    public int pktLostRate;
    public int delay;
}
