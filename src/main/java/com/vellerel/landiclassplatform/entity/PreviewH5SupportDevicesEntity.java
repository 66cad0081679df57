/*
 * Lists supported devices under data, each reduced to one fullDeviceInfo string.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class PreviewH5SupportDevicesEntity extends BaseEntity {


    public DataBean data;

    public static class DataBean {
        public AndroidH5PreviewSupportDevicesBean android_h5_preview_support_devices;
    }

    public static class AndroidH5PreviewSupportDevicesBean {
        public List<DevicesInfoBean> support;
    }

    public static class DevicesInfoBean {
        public String fullDeviceInfo;

        @Override
        public String toString() {
            return "DevicesInfoBean{" +
                    "fullDeviceInfo='" + fullDeviceInfo + '\'' +
                    '}';
        }
    }
}
