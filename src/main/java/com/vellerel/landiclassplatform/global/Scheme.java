/*
 * Holds the route paths recognised in a scheme link, currently just the customer-voice path.
 * hasSchemePath needs an exact match and returns false for null or empty input.
 */
package com.vellerel.landiclassplatform.global;

import android.text.TextUtils;

import androidx.collection.ArraySet;

/**
 * scheme 可以在这里指定对应的scheme路由
 */
public class Scheme {
    /**
     * 客服语音
     */
    public static final String PATH_CUSTOMER_VOICE = "/CustomerVoice";

    private final ArraySet<String> mSet = new ArraySet<>();

    public Scheme() {
        mSet.add(PATH_CUSTOMER_VOICE);
    }

    public boolean hasSchemePath(String input) {
        if (TextUtils.isEmpty(input)) return false;
        return mSet.contains(input);
    }
}
