/*
 * Serializable homework payload with status, url, type, source and a classId.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class RNHomeworkEntity implements Serializable{

    public String status;
    public String url;
    public String type;
    public String source;// 来源
    // 和list classes 列表中的id字段一样
    public String classId;

}
