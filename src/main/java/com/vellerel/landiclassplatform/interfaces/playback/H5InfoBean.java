/*
 * Data holder for an H5 resource: its name, class id, main and backup URLs, flags for missing
 * links, and file MD5.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

public class H5InfoBean {
    public String name;
    public String classId;
    public String mainUrl;
    public String backupUrl;
    /**
     * 没有链接,也没有备份链接
     */
    public boolean isNoUrl;
    /**
     *没有备份链接
     */
    public boolean isNoBackUrl;
    public String fileMd5;

}
