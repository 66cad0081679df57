/*
 * Settings screen with logout, cache clearing and a version label. Logout hands off to
 * LoginManager.setReLogin, records the logout event and closes the screen. Cache clearing empties
 * the download directory through the recursive deleteDir, resets the PDF helper and the saved
 * download progress, and reports the outcome in a toast.
 */
package com.vellerel.landiclassplatform.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.PDFHelperManager;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TAG_VELLEREL", "[设置界面]学生进入了设置的界面");
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView(){
        findViewById(R.id.btn_loginOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("TAG_VELLEREL", "学生点击了退出登录界面");
                // Logout order: setReLogin runs first, then the logout event is recorded, then
                // this screen finishes.
                LoginManager.instance().setReLogin(SettingActivity.this);
                LogUtil.getDataUtil().dataUserLogout();
                SettingActivity.this.finish();
            }
        });
        findViewById(R.id.tv_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("TAG_VELLEREL", "[设置界面]学生点击了清理缓存的按钮");
                clearCache();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.current_version)+ AppInfosUtil.getAPPVersion());
        LogUtil.d("TAG_VELLEREL", "[设置界面]当前的应用的版本是:"+AppInfosUtil.getAPPVersion());
    }

    private void clearCache(){
        File file = new File(DirectoryConfig.DIR_DOWNLOAD);
        // Stays true when the directory does not exist, so an absent cache still reports success.
        // The PDF helper and download progress are cleared in every case.
        boolean cleared = true;
        if (file.exists()) {
            cleared = deleteDir(file);
        }
        PDFHelperManager.clear();
        UserProfileManger.getInstance().clearDownloadProgress();
        ToastUtil.showShort(cleared ? "缓存清理成功" : "缓存清理失败");
    }

    /**
     * Depth-first delete that keeps going after a failure and returns false if any entry could not
     * be removed. The name check applies at every depth, so any nested folder named "download" is
     * kept as well. For download/a.pdf and download/sub/b.pdf it removes a.pdf, b.pdf and sub, and
     * returns true only if all three deletes succeed.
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
        // the "download" directory itself is kept, only its contents are removed
        if (!TextUtils.isEmpty(dir.getName()) && dir.getName().equals("download")) {
            return allDeleted;
        } else {
            return dir.delete() && allDeleted;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("TAG_VELLEREL", "[设置界面]学生点击了返回键或者物理上的返回键");
        super.onBackPressed();
    }
}
