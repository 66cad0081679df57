/*
 * Builds key/value/type maps describing student analytics events: login, logout, and joining or
 * leaving a class. The type string has the form "Android/student/<app version>/event". Each
 * generate call overwrites the same three entries in one ArrayMap per generator and returns that
 * same map. A map returned earlier therefore changes on the next call to the same generator.
 */
package com.vellerel.landiclassplatform.tool;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;

import java.util.Map;

public class StudentKVGenerate implements Generate {

    private String device="Android";
    private final String mAppVersion=AppInfosUtil.getAPPVersion();
    /**
     * Relies on declaration order. device and mAppVersion are initialized above, so they are
     * already set when this string is built.
     */
    private final String mType=device+"/student/"+mAppVersion+"/event";
    /**
     * Shared by every generate call of this instance. Callers that need to keep a result must copy
     * it before the next call.
     */
    private final ArrayMap<String,String> mMap=new ArrayMap<>();
    private static final String slash="/";

    private final Gson mGson=new Gson();

    private static final String KEY="key";
    private static final String VALUE="value";
    private static final String TYPE="type";

    /**
     * Each call makes a fresh generator, so maps from different calls are never shared.
     */
    public static Generate getJsonGenerate(){
        return new StudentKVGenerate();
    }

    @Override
    public Map<String, String> generateUserLogin() {
        mMap.put(KEY,"user/login");
        mMap.put(VALUE,"1");
        mMap.put(TYPE,mType);
        return mMap;
    }

    @Override
    public Map<String, String> generateUserLogout() {
        mMap.put(KEY,"user/logout");
        mMap.put(VALUE,"0");
        mMap.put(TYPE,mType);
        return mMap;
    }

    @Override
    public Map<String, String> generateClassJoin(String classId) {
        mMap.put(KEY,"class/join");
        mMap.put(VALUE,classId);
        mMap.put(TYPE,mType);
        return mMap;
    }

    @Override
    public Map<String, String> generateClassExit(String classId) {
        mMap.put(KEY,"class/exit");
        mMap.put(VALUE,classId);
        mMap.put(TYPE,mType);
        return mMap;
    }
}
