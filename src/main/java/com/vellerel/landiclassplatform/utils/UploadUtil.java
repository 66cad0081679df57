/*
 * Uploads a log file as multipart parameters through Apis.uploadFile, adding the user id, a
 * millisecond timestamp and the app source to each request. The one-argument postFile supplies a
 * handler that deletes the file only after a successful upload, so a failed upload leaves it on
 * disk. The file-name helpers pull dash-separated fields out of a file name.
 */
package com.vellerel.landiclassplatform.utils;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.LogRequestParams;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class UploadUtil {
    public static final String TAG = UploadUtil.class.getName();

    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();


    public static void postFile(final File file) {
        postFile(file, new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity data) {
                file.delete();
                LogUtil.d(TAG, "upload success,file:" + file.getAbsolutePath());
            }

            @Override
            public void onFailed(BaseEntity fail) {
                LogUtil.e(TAG, "upload onFailed,file:" + file.getAbsolutePath());
            }
        });
    }

    public static void postFile(final File file, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogUtil.d(TAG, "postFile:" + (file == null ? null : file.getAbsolutePath()));
        // A null or missing file ends the call before the handler is used, so no callback fires.
        if (file == null || !file.exists()) {
            LogUtil.e(TAG, "file not exist,file:" + file);
            return;
        }
        LogRequestParams requestParams = new LogRequestParams();
        try {
            // Any IOException while the parameters are built aborts the upload before a request is
            // sent.
            requestParams.put("appLog", file);
            requestParams.put("user_id", UserProfileManger.getInstance().getId());
            requestParams.put("time", new Date().getTime());
            requestParams.put("source", MyApplication.getInstance().getSource());
        } catch (IOException e) {
            LogUtil.e(TAG, "zip error:" + e.getMessage());
            e.printStackTrace();
            return;
        }
        Apis.getInstance().uploadFile(null, requestParams, handler);
    }

    private static String getSidFromFileName(File file) {
        LogUtil.d(TAG, "getSidFromFileName");
        return getValueFromFileName(6, file);
    }

    private static String getTimeFromFileName(File file) {
        LogUtil.d(TAG, "getTimeFromFileName");
        return getValueFromFileName(5, file);
    }

    /**
     * Drops everything from the first dot, splits the rest on dashes and returns the field at
     * index. It returns the string "null" if there are too few fields or no file. Example:
     * "a-b-c-d-e-f-g.log" gives "g" at index 6 and "f" at index 5.
     */
    private static String getValueFromFileName(int index, File file) {
        LogUtil.d(TAG, "getValueFromFileName  filename=" + (file == null ? null : file.getName()) + ",index=" + index);
        String returnVal = "null";
        if (file != null) {
            String[] filenames = file.getName().split("\\.")[0].split("-");
            if (filenames.length > index) {
                returnVal = filenames[index];
            }
        }
        return returnVal;
    }

}
