/*
 * Builds the reply to a bridge request for an animation lesson and runs as a Runnable, so callers
 * can hand it to a worker thread. It resolves the lesson.json of the given mid under the class
 * folder of the H5 root and rejects a mid that resolves outside that folder. It parses the file
 * into generic JSON and wraps it with a fixed configuration block. It then serialises the result
 * and passes it to the bridge callback. A rejected mid or a null callback ends the run without any
 * reply.
 */
package com.vellerel.landiclassplatform.global.h5;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.H5ConfigurationEntity;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * description:    用来读取动画课程的lesson.json的线程
 */
public class ReadJsonRunnable implements Runnable {
    private static final String TAG = "ReadJsonRunnable";
    private CommonResultEntity mClassInfo;
    private WVJBWebView.WVJBResponseCallback<String> mCallback;
    private String mMid;

    public ReadJsonRunnable(WVJBWebView.WVJBResponseCallback<String> callback, String mid) {
        mCallback = callback;
        mMid = mid;
    }

    @Override
    public void run() {
        LogUtil.i(TAG, "className:ReadJsonRunnable methodName:run\tmid:" + mMid);
        // For example, mid "m1" gives H5_CLASS_ROOT_DIR + "class/m1/lesson.json".
        String path = WebViewExecutor.H5_CLASS_ROOT_DIR + "class" + File.separator + mMid + File.separator + "lesson.json";
        // A mid such as "../x" resolves above the class folder, so the check fails and run returns
        // before any file read.
        if (!isInsideDirectory(new File(WebViewExecutor.H5_CLASS_ROOT_DIR + "class"), new File(path))) {
            LogUtil.e(TAG, "className:ReadJsonRunnable methodName:run invalid mid:" + mMid);
            return;
        }
        String json = FileUtil.readFileFromPath(path);
        LogUtil.i(TAG, "className:ReadJsonRunnable methodName:run:" + json);
        if (mCallback == null) {
            LogUtil.e(TAG, "className:ReadJsonRunnable methodName:run");
            return;
        }
        Gson gson = new Gson();
        H5ConfigurationEntity entity = new H5ConfigurationEntity();
        // Parsing into Object lets Gson produce generic maps, lists and primitives, so the
        // lesson's structure is passed on without a typed model.
        entity.data = gson.fromJson(json, Object.class);
        H5ConfigurationEntity.ConfigurationBean configurationBean = new H5ConfigurationEntity.ConfigurationBean();
        configurationBean.web_materials = mMid;
        configurationBean.isdebugger = false;
        configurationBean.nativeX = "2";
        configurationBean.extra = "#/preview";
        entity.configuration = configurationBean;
        String returnJson = gson.toJson(entity);
        mCallback.onResult(returnJson);
    }

    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Adding the separator keeps a sibling folder such as "class2" from matching the
            // prefix "class", and the base folder itself does not count as inside; an IOException
            // from canonicalisation also counts as outside.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
