/*
 * Data object that Gson turns into a single JSON string; the public fields, including the nested
 * DY objects and the untyped custom value, become JSON keys of the same names.
 */
package com.vellerel.landiclassplatform.flutter;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MYFlutterMessage {

    public boolean isDebug;
    public String initialRoute;
    public DYUser user;
    public DYDevice device;
    public DYModule module;
    public DYHttp http;

    // 额外的字段存放在 custom 中
    public Object custom;

    public MYFlutterMessage() {
    }

    /**
     * Puts one key/value pair into a new raw HashMap stored as custom; all other fields keep their
     * defaults, so isDebug is false.
     */
    public MYFlutterMessage(String key, Object value) {
        Map map = new HashMap();
        map.put(key, value);
        this.custom = map;
    }

    /**
     * 将自己转换成json 字符串
     */
    public String castedString() {
        // A new Gson with default settings is created on each call: null fields are left out,
        // while isDebug, a primitive, is always written.
        Gson gson = new Gson();
        return gson.toJson(this);
    }


    ////********************************++++++++++    内部数据类型 +++++++++++++********************************//

    public static class DYUser {

        // 用户Id
        public String id;

        // 用户昵称
        public String nick;

    }

    public static class DYDevice {

        // 设备描述
        public String model;

        // 设备型号
        public String name;

        // platform: ["ios"|"android"]
        public String platform;

        // 系统版本
        public String operationSystem;

        // 唯一ID
        public String id;

    }

    public static class DYModule {

        // moduleId
        public String moduleId;

        // 模块名称
        public String moduleName;

        // 短版本号
        public String shortVersion;

        // 长版本号
        public String longVersion;

        public String channelId;

    }

    /**
     * FlutterMessageCreate fills only baseUrl and, when a cookie exists, headers; path and
     * httpVersion stay null and are left out of the JSON.
     */
    public static class DYHttp {

        // baseUrl
        public String baseUrl;

        // path,可选
        public String path;

        // 自定义http header
        public Map headers;

        // http版本号
        public String httpVersion;

    }

}
