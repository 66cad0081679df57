/*
 * Extends the async HTTP client's RequestParams so that every put also records the pair in a
 * private map used for logging. The map masks any key that matches the shared ignore list.
 * toString and println expose only the masked view, while the real values still reach the parent
 * for sending. Each instance starts with a source and an interface version already added.
 */
package com.vellerel.landiclassplatform.http;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LogRequestParams extends RequestParams {

    private static final String TAG = "LogRequestParams";
    /**
     * Static, so one ignore list applies to every instance, and words added at any time affect all
     * later puts and println calls.
     */
    private static ArrayList<String> ignoreList = new ArrayList<>();

    /**
     * Logging copy of the parameters, with sensitive values already replaced, so toString never
     * needs the ignore list again.
     */
    HashMap<String, Object> paramMap = new HashMap<>();

    public LogRequestParams() {
        super();
        // These go through the overridden put, so they show up both in the sent parameters and in
        // the logging map.
        this.put("source", MyApplication.getInstance().getSource());
        this.put("interfaceVer", "1.1.0");
    }

    /**
     * Entries match as case-insensitive substrings of keys, so adding "pass" masks "userPassword"
     * as well as "password".
     */
    public static void addIgnoreString(String ignoreString) {
        ignoreList.add(ignoreString);
    }

    public static void addIgnoreStringList(Collection<String> ignoreStrings) {
        ignoreList.addAll(ignoreStrings);
    }

    @Override
    public void put(String key, String value) {
        putInMap(key, value);
        super.put(key, value);
    }

    @Override
    public void put(String key, int value) {
        putInMap(key, value);
        super.put(key, value);
    }

    @Override
    public void put(String key, long value) {
        putInMap(key, value);
        super.put(key, value);
    }

    @Override
    public void put(String key, Object value) {
        putInMap(key, value);
        super.put(key, value);
    }

    /**
     * Runs before super.put in every overload, so the logging map and the real parameters always
     * receive the same keys.
     */
    private void putInMap(String key, Object value) {
        if (contains(key, ignoreList)) {
            paramMap.put(key, "Sensitive character");
        } else {
            paramMap.put(key, value);
        }
    }

    private boolean contains(String key, ArrayList<String> list) {
        // A null key throws NullPointerException here, before either map is touched.
        String rKey = key.toLowerCase();
        for (String str :
                list) {
            // Lower-cases both sides, so a key with any casing matches an ignore word with any
            // casing.
            if (rKey.toLowerCase().contains(str.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints the masked map, not the parent's parameters.
        return paramMap.toString();
    }

    public void println(){
        // Reads the parent's urlParams directly, so only entries stored there are logged, and
        // masking is decided again from the current ignore list.
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            // 敏感参数不输出原值
            String value = contains(entry.getKey(), ignoreList) ? "Sensitive character" : entry.getValue();
            LogUtil.i(TAG,"className:LogRequestParams methodName:println"+"\tkey:"+entry.getKey()+"\tvalue:"+value);
        }
    }
    public  Map<String,String> getRequestParams(){
        // Returns the parent's map field itself with unmasked values, and changes made through it
        // change the request.
        return urlParams;
    }
}
