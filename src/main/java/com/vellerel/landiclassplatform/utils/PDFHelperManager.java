/*
 * Caches one PDFHelper per file path in a static map, so repeated requests for the same path reuse
 * an open document until clear() empties the cache.
 */
package com.vellerel.landiclassplatform.utils;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.HashMap;

public class PDFHelperManager {
    private static final String TAG = "PDFHelperManager";

    private static HashMap<String, PDFHelper> helps = new HashMap<>();

    public static PDFHelper get(String file) throws Exception {
        PDFHelper helper = helps.get(file);
        if (null == helper) {
            LogUtil.d(TAG, "new PDFHelper:file=" + file);
            // If the constructor throws, the exception propagates and nothing is cached, so the
            // next call tries again.
            helper = new PDFHelper(MyApplication.getInstance(), file);
            helps.put(file, helper);
        }
        return helper;
    }

    public static void clear() {
        if (null != helps) {
            helps.clear();
        }
    }
}
