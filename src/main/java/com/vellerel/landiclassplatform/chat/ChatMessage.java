/*
 * Serializable plain data for one chat row; ChatAdapter fills the role, OK flag, class id and both
 * content fields, and type defaults to TYPE_TEXT.
 */
package com.vellerel.landiclassplatform.chat;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    public static final int TYPE_TEXT = 1;

    public boolean isTeacher;
    public boolean isShowOk;


    public int type = TYPE_TEXT;
    public String content;
    public String url;
    public String nickName;
    public String content_cn;
    public String content_en;
    public String class_id;
    public String need_reply;
    public String to_user;
}
