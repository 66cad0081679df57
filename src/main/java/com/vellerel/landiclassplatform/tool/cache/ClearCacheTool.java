package com.vellerel.landiclassplatform.tool.cache;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.global.h5.WebH5ClassManager;
import com.vellerel.landiclassplatform.utils.PDFHelperManager;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import java.io.File;

public class ClearCacheTool {

    private static final String TAG="ClearCacheTool";

    private ClearCacheTool() {
    }

    public static ClearCacheTool getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final ClearCacheTool INSTANCE = new ClearCacheTool();
    }


    public void clearDefaultCache() {
        WebH5ClassManager.getInstance().resetStatus();
        clearDirectory(DirectoryConfig.DIR_DOWNLOAD);
        clearDirectory(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL);
        PDFHelperManager.clear();
        UserProfileManger.getInstance().clearDownloadProgress();
        // The success toast appears only on pad devices. Other devices get no feedback from here.
        if (MyApplication.getInstance().isPad()) {
            ToastUtil.showShort("缓存清理成功");
        }
    }

    private void clearDirectory(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            deleteDir(file);
        }
    }


    /**
     * Deletes the entry and everything below it, depth first, going on past an entry that cannot be
     * removed and then returning false. An entry named "download" is emptied but kept.
     * This keeps the download directory itself in place while its contents go.
     */
    private boolean deleteDir(File dir) {
        boolean allDeleted = true;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    allDeleted = false;
                }
            }
        }
        if (!TextUtils.isEmpty(dir.getName()) && dir.getName().equals("download")) {
            return allDeleted;
        } else {
            return dir.delete() && allDeleted;
        }

    }


}
