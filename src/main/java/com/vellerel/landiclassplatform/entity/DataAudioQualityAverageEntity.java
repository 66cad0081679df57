/*
 * Audio statistics for one direction, picked by type: 0 for uplink, 1 for downlink. It holds
 * quality, delay and loss.
 */
package com.vellerel.landiclassplatform.entity;

public class DataAudioQualityAverageEntity {

    /**
     * 0：上行网络质量
     * 1：下行网络质量
     */
    public int type;
    public int quality;
    public int delay;
    public int lost;
}
