/*
 * Lists devices that do not support H5 preview, nested as data, then a platform bean, then
 * notSupport entries, each with devicesName, a force string and a list of versions.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class PreviewH5NotSupportDevicesEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {
        public AndroidH5PreviewNotSupportDevicesBean android_h5_preview_not_support_devices;
    }

    public static class AndroidH5PreviewNotSupportDevicesBean {
        public List<NotSupportBean> notSupport;
    }

    public static class NotSupportBean {
        public String devicesName;
        public String force;
        public List<String> version;
    }
}
