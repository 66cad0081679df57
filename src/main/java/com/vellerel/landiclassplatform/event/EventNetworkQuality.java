/*
 * Reports network quality for a uid under an sdkType code. The value comes either as separate
 * txQuality and rxQuality, or as one combined quality.
 */
package com.vellerel.landiclassplatform.event;

public class EventNetworkQuality {
    public EventNetworkQuality(int sdkType, int uid, int txQuality, int rxQuality) {
        this.sdkType = sdkType;
        this.uid = uid;
        this.txQuality = txQuality;
        this.rxQuality = rxQuality;
    }

    /**
     * This form leaves txQuality and rxQuality at 0, and the other form leaves quality at 0. A
     * reader must therefore know which constructor was used.
     */
    public EventNetworkQuality(int sdkType, int uid, int quality) {
        this.sdkType = sdkType;
        this.uid = uid;
        this.quality = quality;
    }

    public int sdkType;

    public int uid;
    public int txQuality;
    public int rxQuality;

    public int quality;
}
