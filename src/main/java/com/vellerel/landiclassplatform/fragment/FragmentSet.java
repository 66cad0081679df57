/*
 * Settings screen with logout, cache clearing, the current app version and links that open the
 * user agreement and privacy pages in WebActivity. Clearing the cache deletes the tree under the
 * download directory and then resets the PDF helper and the stored download progress. Apart from
 * the context kept by the base class, it holds no state beyond the two link views.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.PDFHelperManager;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;

public class FragmentSet extends BaseFragment {

    private TextView tvUserProtocol;
    private TextView tvPrivacyProtocol;

    public static FragmentSet newInstance() {
        FragmentSet fragment = new FragmentSet();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_loginOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("TAG_VELLEREL","学生点击了退出登录界面");
                // Logout first hands over to LoginManager's re-login flow and then records the
                // logout through the logging data utility.
                LoginManager.instance().setReLogin(mContext);
                LogUtil.getDataUtil().dataUserLogout();
            }
        });

        view.findViewById(R.id.tv_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("TAG_VELLEREL","[设置界面]学生点击了清理缓存的按钮");
                clearCache();
            }
        });

        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
        // The label is the string resource followed directly by the version text, with no
        // separator added.
        tvVersion.setText(getString(R.string.current_version) + AppInfosUtil.getAPPVersion());
        LogUtil.d("TAG_VELLEREL","[设置界面]当前的应用的版本是:"+AppInfosUtil.getAPPVersion());
        tvUserProtocol = (TextView) view.findViewById(R.id.tv_user_protocol);
        tvPrivacyProtocol = (TextView) view.findViewById(R.id.tv_privacy_protocol);

        tvUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.startWebActivity(mContext, "https://www.app-site.example/Index/law");
            }
        });

        tvPrivacyProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.startWebActivity(mContext, "https://www.app-site.example/Index/privacy");
            }
        });
    }

    private void clearCache() {
        // The deletion runs only when the download directory exists. The result of deleteDir is
        // ignored, so the success toast appears even if some files stayed.
        File fileList = new File(DirectoryConfig.DIR_DOWNLOAD);
        if (fileList.exists()) {
            deleteDir(fileList);
        }
        // The PDF helper and the stored download progress are reset whether or not any files were
        // deleted.
        PDFHelperManager.clear();
        UserProfileManger.getInstance().clearDownloadProgress();

        ToastUtil.showShort("缓存清理成功");
    }

    /**
     * Depth-first delete that goes on past a child that can't be deleted and then returns false.
     * Any entry named "download" is emptied but kept.
     */
    private boolean deleteDir(File file) {
        boolean allDeleted = true;
        if (file != null && file.isDirectory()) {
            // Children are deleted before their parent because File.delete removes a directory
            // only when it is empty.
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(file, children[i]));
                if (!success) {
                    allDeleted = false;
                }
            }
        }

        // The name check runs at any depth and for plain files too. For example, for
        // download/a.pdf, a.pdf is deleted and the "download" directory is kept, and the result is
        // true.
        if (!TextUtils.isEmpty(file.getName()) && file.getName().equals("download")) {
            return allDeleted;
        }

        // file.delete() runs before the && test, so the entry's own delete is tried even after a
        // child failed; any child failure still makes the result false.
        return file.delete() && allDeleted;
    }

}
