/*
 * Volume snapshot holding a total volume and per-user volume entries keyed by uid string.
 */
package com.vellerel.landiclassplatform.entity;

import androidx.collection.ArrayMap;

public class DataAgoraVolumeEntity {
    public int totalVolume;
    /**
     * key：uid
     * value：这个人的声音
     */
    public ArrayMap<String, DataUserAgoraVolumeEntity> user;

}
