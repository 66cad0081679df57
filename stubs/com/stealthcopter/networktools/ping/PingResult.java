// Small replacement of the AndroidNetworkTools library com.stealthcopter.networktools (not served
// here), written from the app's calls: the outcome of one ping try.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingResult {
    public final InetAddress ia;
    public boolean isReachable;
    /** 耗时（毫秒） */
    public float timeTaken;

    public PingResult(InetAddress ia, boolean isReachable, float timeTaken) {
        this.ia = ia;
        this.isReachable = isReachable;
        this.timeTaken = timeTaken;
    }

    public InetAddress getAddress() {
        return ia;
    }

    public boolean isReachable() {
        return isReachable;
    }

    public float getTimeTaken() {
        return timeTaken;
    }

    @Override
    public String toString() {
        return "PingResult{ia=" + ia + ", isReachable=" + isReachable + ", timeTaken=" + timeTaken + "}";
    }
}
