/*
 * Response of the pad app update check. data holds main and backup download URLs, latest, skip and
 * forced version strings, an update log, a SHA1 value, file size and status fields, all as
 * strings.
 */
package com.vellerel.landiclassplatform.entity;

/**
 * @Description:检查pad端更新的实体
 */
public class AppUpdateEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public String DownLoadBackupUrl;
        public String DownLoadMainUrl;
        public String LatestVer;
        public String NoNeedVer;
        public String ForceVer;
        public String UpdateLog;
        public String FileSHA1;
        public String status;
        public String create_time;
        public String type;
        public String file_size;
        public String sparkle_version;
        public String sparkle_critical_update;
        public String sparkle_dsa_signature;
    }
}
