/*
 * Network quality for one direction, picked by type: 0 for uplink, 1 for downlink. It holds
 * receive and transmit quality values.
 */
package com.vellerel.landiclassplatform.entity;

public class DataNetworkQualityAverageEntity {
    /**
     * 0：上行网络质量
     * 1：下行网络质量
     */
    public int type;
    public int rx_quality;
    public int tx_quality;
}
