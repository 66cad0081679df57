/*
 * Serializable teacher record: tid, a tester flag string, contact handles, picture, nickname, a
 * preview page URL and catalog.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class CommonTeacherEntity implements Serializable {

    public String tid;//老师id
    public String is_tester;//是否测试
    public String qq;
    public String skype;
    public String pic;
    public String nickname;
    public String main_page_url;//福昕h5预习
    public String catalog;
}
