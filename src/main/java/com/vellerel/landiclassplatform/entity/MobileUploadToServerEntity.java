/*
 * Upload result with status, info, url and act as top-level strings rather than under data;
 * toString quotes each of them.
 */
package com.vellerel.landiclassplatform.entity;

public class MobileUploadToServerEntity extends BaseEntity {

    public String status;
    public String info;
    public String url;
    public String act;

    @Override
    public String toString() {
        return "MobileUploadToServerEntity{" +
                "status='" + status + '\'' +
                ", info='" + info + '\'' +
                ", url='" + url + '\'' +
                ", act='" + act + '\'' +
                '}';
    }
}
