/*
 * Holds one shared lookup table that maps each server-side common configuration key to the
 * BaseEntity subclass paired with it. The single instance lives in a nested holder class, so it is
 * created the first time getInstance is called. getClassByString fills the table on demand before
 * handing it back.
 */
package com.vellerel.landiclassplatform.config;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.ClassMsgForStudentEntity;
import com.vellerel.landiclassplatform.entity.LateTimeLimitedEntity;
import com.vellerel.landiclassplatform.entity.MqttHBIntervalEntity;
import com.vellerel.landiclassplatform.entity.PreviewH5NotSupportDevicesEntity;
import com.vellerel.landiclassplatform.entity.PreviewH5SupportDevicesEntity;

public class CommonServerConfig {

    public static final String COMMON_HEART_INTERVAL = "heartbeat_interval";
    public static final String COMMON_CLASS_LATE_COUNT_DOWN = "class_late_count_down";
    public static final String COMMON_CLASS_MESSAGE_STUDENT = "class_msg_for_student";
    public static final String COMMON_H5_PREVIEW_NOT_SUPPORT_DEVICES = "android_h5_preview_not_support_devices";
    public static final String COMMON_H5_PREVIEW_SUPPORT_DEVICES = "android_h5_preview_support_devices";


    /**
     * Starts empty and is filled by getClassByString, so read it only through that method.
     */
    private ArrayMap<String, Class<? extends BaseEntity>> mMap = new ArrayMap<>();

    private CommonServerConfig() {
    }

    private static class Singleton {
        private static final CommonServerConfig INSTANCE = new CommonServerConfig();
    }


    public static CommonServerConfig getInstance() {

        return Singleton.INSTANCE;

    }

    /**
     * Returns the live internal map, not a copy. The five entries are added whenever the map is
     * empty, so a caller that clears it gets them back on the next call.
     */
    public ArrayMap<String, Class<? extends BaseEntity>> getClassByString() {
        if (mMap == null) {
            mMap = new ArrayMap<>();
        }

        if (mMap.isEmpty()) {
            mMap.put(COMMON_HEART_INTERVAL, MqttHBIntervalEntity.class);
            mMap.put(COMMON_CLASS_LATE_COUNT_DOWN, LateTimeLimitedEntity.class);
            mMap.put(COMMON_CLASS_MESSAGE_STUDENT, ClassMsgForStudentEntity.class);
            mMap.put(COMMON_H5_PREVIEW_NOT_SUPPORT_DEVICES, PreviewH5NotSupportDevicesEntity.class);
            mMap.put(COMMON_H5_PREVIEW_SUPPORT_DEVICES, PreviewH5SupportDevicesEntity.class);
        }

        return mMap;
    }




}
