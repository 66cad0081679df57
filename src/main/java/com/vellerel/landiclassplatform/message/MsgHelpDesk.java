/*
 * Help-desk message with type 610 that reports a problem for a class. The issueTags and users
 * lists stay null until filled. Data.version is separate from the header's version.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgHelpDesk extends MsgHead {
    public Data data;

    public MsgHelpDesk() {
        type = TYPE_HELP_DESK;
        data = new Data();
    }
    public static class UserBean{
        public String uid;
        public int    userType;
    }
    public class Data implements Serializable{
        public String classid;
        public int version;
        public String description;   //问题描述
        public ArrayList<Integer> issueTags;   //问题tag
        public ArrayList<UserBean> users;
    }
}
