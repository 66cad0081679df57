package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgRefreshApp extends MsgHead {
    public Data data;

    public MsgRefreshApp() {
        type = TYPE_REFRESH_APP;
        data = new Data();
    }
   //0:刷新教室    1：刷新自己  2：刷新当前老师
    public class Data implements Serializable {
        public String classid; //暂时老师可以传-1 通知教室
        public String uid;
        public String alertMsg; //提示字符串
        public int type; //0:刷新教室    1：刷新自己  2：刷新当前老师
    }
}
