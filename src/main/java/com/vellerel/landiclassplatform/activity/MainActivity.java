/*
 * Shows the student's booked classes in a pinned-header list with pull-to-refresh, and swaps in a
 * placeholder page when the list is empty or the load fails. onCreate sets up the views, starts an
 * update check and a log upload, registers two broadcast receivers and schedules a purchase check
 * three seconds later. onResume reloads the list whenever the user is logged in. The update path
 * runs from the version check to a dialog, a storage permission request, a download with progress,
 * and the system install screen; if the version is still old on return, the dialog is offered
 * again. onNewIntent reads extras that can finish the screen, open login, or rejoin a class
 * through MsgManager.
 */
package com.vellerel.landiclassplatform.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.entity.AppUpdateEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.entity.IsBoughtEntity;
import com.vellerel.landiclassplatform.entity.MainClassListDataEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.HomeRecevier;
import com.vellerel.landiclassplatform.interfaces.NetWorkChangeReceiver;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.service.VellerelServiceManager;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.NoConflictSwipeRefreshLayout;
import com.vellerel.landiclassplatform.widgets.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    private NoConflictSwipeRefreshLayout refreshLayout;
    private PinnedHeaderListView listView;
    private MainListAdapter adapter;
    private View defaultPage;
    private ImageView ivDefault;
    private TextView tvDefault;
    private ImageView ivSetting;
    /**
     * Request code for the storage permission request made from the update dialog;
     * onRequestPermissionsResult matches it before starting the download.
     */
    private static final int REQUEST_PERMISSION = 0x10;
    private Dialog mUpdateDialog;
    private NetWorkChangeReceiver networkChangeReceiver;
    /**
     * Posts the delayed purchase check; onDestroy removes its pending message 0.
     */
    private Handler handler;
    /**
     * Kept from the last update check so the permission callback and the return from the install
     * screen can reuse the same server data.
     */
    private AppUpdateEntity mAppUpdateEntity;
    private HomeRecevier homeRecevier;
    private static final int INSTALL_REQUEST_CODE = 1;
    /**
     * Matched in onActivityResult; a result with this code triggers log rotation and upload.
     */
    public static final int TEACHING_REQUEST_CODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TAG_VELLEREL", "[课表]进入课表界面");
        setContentView(R.layout.activity_main);
        initView();
        checkUpdate();
        // Must run after initView, because initView is what assigns refreshLayout, listView and
        // defaultPage.
        refreshLayout.setPinnedHeaderListView(listView);
        refreshLayout.setNoDate(defaultPage);
        LogUtil.d(TAG, "开始上传文件");
        VellerelServiceManager.getInstance().uploadLogFile();
        registerBroadCast();
        checkHasBought();
    }

    private void registerBroadCast() {
        LogUtil.d(TAG, "[课表界面]registerBroadCast");
        // Each receiver registered here is unregistered in onDestroy, so the two steps must stay
        // paired.
        networkChangeReceiver = new NetWorkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, filter);

        // 监听到点击Home键的广播
        homeRecevier = new HomeRecevier();
        // ACTION_CLOSE_SYSTEM_DIALOGS is the system broadcast sent when the Home key is pressed,
        // among other cases.
        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeRecevier, intentFilter2);
    }

    private void checkHasBought() {
        // The handler is bound to the main looper, so handleMessage, and with it the start of
        // isBought, runs on the UI thread.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                isBought();
            }
        };
        // Delays the purchase check by 3000 ms after the screen is created; the message id 0 is
        // what onDestroy removes.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("TAG_VELLEREL", "[课表]回到了课表界面");
        // The list is reloaded on every return to the screen, but only when a user is logged in.
        if (LoginManager.instance().isLogined()) {
            LogUtil.d(TAG, "刷新数据");
            getData();
        }
    }

    private void initView() {
        ivSetting = (ImageView) findViewById(R.id.main_setting);
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("TAG_VELLEREL", "[课表]学生点击了设置按钮，准备进入设置界面");
                startActivity(new Intent(MainActivity.this,SettingActivity.class));
            }
        });

        refreshLayout = (NoConflictSwipeRefreshLayout) findViewById(R.id.main_swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.d("TAG_VELLEREL", "[课表]学生刷新数据");
                getData();

            }
        });
        listView = (PinnedHeaderListView) findViewById(R.id.main_pinnedHeaderListView);
        adapter = new MainListAdapter(MainActivity.this);
        listView.setAdapter(adapter);
        defaultPage = findViewById(R.id.main_defaultPage);
        ivDefault = (ImageView) findViewById(R.id.iv_default);
        tvDefault = (TextView) findViewById(R.id.tv_default);
        defaultPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("TAG_VELLEREL", "[课表]当前课表没有数据，学生点击刷新界面");
                getData();
            }
        });
    }

    private void isBought() {
        Apis.getInstance().isBought(this, new AsyncHttpClientUtil.RestResponseHandler<IsBoughtEntity>() {
            @Override
            public void onSuccess(IsBoughtEntity response) {
                // Only a user who has not bought opens the web page at the returned url; for a
                // user who has bought, nothing happens. This line reads response.data directly.
                if (!response.data.is_bought) {
                    LogUtil.d("TAG_VELLEREL", "[课表]学生没有买过课程，进入课程购买的界面");
                    WebActivity.startWebActivity(MainActivity.this, response.data.url);

                }
            }

            @Override
            public void onFailed(BaseEntity response) {
                super.onFailed(response);
            }
        });
    }

    private void getData() {
        LogUtil.d(TAG, "获取教材 getData");


        // Hides any earlier empty or error page before the request, so it does not stay visible
        // while new data loads.
        defaultPage.setVisibility(View.GONE);

        Apis.getInstance().getBookedClassList(MainActivity.this, new AsyncHttpClientUtil.RestResponseHandler<MainClassListDataEntity>() {
            @Override
            public void onStart() {
                LogUtil.d(TAG, "开始获取数据，getData onStart");
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(MainClassListDataEntity response) {
                LogUtil.d(TAG, "获取数据成功，getData onSuccess");
                ArrayList<MainClassListDataEntity.ClassListData> classList;
                // The list is assigned inside the condition; a null response, a null list or a
                // list of size 0 all go to the else branch and show the no-class placeholder.
                if (response != null && (classList = response.data) != null && classList.size() > 0) {
                    LogUtil.d(TAG, "获取数据成功，数据不为空");
                    defaultPage.setVisibility(View.GONE);
                    LogUtil.d("TAG_VELLEREL", "[课表]当前一共有" + response.data.size() + "节预约课");
                } else {
                    LogUtil.d(TAG, "获取数据成功，数据为空");
                    ivDefault.setImageResource(R.drawable.icon_default_page);
                    tvDefault.setText(getString(R.string.no_class));
                    defaultPage.setVisibility(View.VISIBLE);
                    LogUtil.d("TAG_VELLEREL", "当前没有预约课程");
                }
                // A null response passes null to the adapter; otherwise the response list goes in
                // as is, even when it is empty.
                adapter.setData(response != null ? response.data : null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseEntity response) {
                LogUtil.d("TAG_VELLEREL", "预约课程获取失败");
                // Refreshing is also turned off in onFinish; this line stops it before the error
                // page is shown.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // Clears the list so classes from an earlier load are not shown together with the
                // network error page.
                adapter.setData(null);
                adapter.notifyDataSetChanged();

                ivDefault.setImageResource(R.drawable.icon_default_failed_page);
                tvDefault.setText(getString(R.string.net_eorror));
                defaultPage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                LogUtil.d(TAG, "刷新结束了");
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent");
        // Replaces the stored intent so that getIntent here, and later in the delayed reEnterClass
        // runnable, reads the new extras.
        setIntent(intent);
        // finish does not return, so the reLogin and reEnterClass checks below still run on the
        // same intent.
        if (getIntent().getBooleanExtra("closeAll", false)) {
            finish();
        }
        if (getIntent().getBooleanExtra("reLogin", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        boolean alreadyApply = getIntent().getBooleanExtra("reEnterClass", false);
        boolean isComment = getIntent().getBooleanExtra("TAG_IS_COMMENT", false);
        if (alreadyApply) {
            reEnterClass(isComment);
        }


    }

    private void reEnterClass(final boolean isComment) {

        // The runnable runs on the UI thread 500 ms later and reads classInfoStr from whatever
        // intent is stored at that moment.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String classInfoStr = getIntent().getStringExtra("classInfoStr");
                LogUtil.i("eagleEye", classInfoStr);
                // Parses the class JSON from the intent extra; id, teacher and students are read
                // from it with no null checks.
                final CommonResultEntity classInfo = GsonUtil.fromJson(classInfoStr, CommonResultEntity.class);
                final String classId = classInfo.id;
                final String teacherId = classInfo.teacher.tid;
                String studentId = null;
                String otherId = null;
                List<CommonStudentsEntity> list = classInfo.students;
                // A student whose sid equals the logged-in user's id becomes studentId, and every
                // other sid overwrites otherId. With students A (self), B and C, studentId is A
                // and otherId is C. If the user is not in the list, studentId stays null.
                for (CommonStudentsEntity entity : list) {
                    if (!entity.sid.equals(UserProfileManger.getInstance().getId())) {
                        otherId = entity.sid;
                    } else {
                        studentId = entity.sid;
                    }
                }
                MsgManager.getInstance().init(MainActivity.this, classId,
                        teacherId, otherId,
                        studentId);
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending purchase check so isBought does not run after the activity is gone.
        handler.removeMessages(0);
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(homeRecevier);

    }

    private void checkUpdate() {
        // Captured once, before the request, and compared inside the callback.
        final int versionCode = AppInfosUtil.getAppVersionCode();
        LogUtil.d(TAG, "检查更新  versionCode:" + versionCode);
        Apis.getInstance().appUpdate(this, new AsyncHttpClientUtil.RestResponseHandler<AppUpdateEntity>() {

            @Override
            public void onSuccess(AppUpdateEntity appUpdateEntity) {
                LogUtil.d(TAG, "get Update Data Success");
                // Stored before the null check, so a null response also replaces the earlier
                // entity.
                mAppUpdateEntity = appUpdateEntity;
                if (appUpdateEntity == null || appUpdateEntity.data == null) {
                    LogUtil.e(TAG, "update data is null");
                    return;
                }

                LogUtil.d(TAG, "appUpdateEntity.data.version:"
                        + appUpdateEntity.data.LatestVer);
                try {
                    // LatestVer is a string parsed as an int; for LatestVer "12" and versionCode
                    // 11, 12 > 11 shows the dialog. A non-numeric value throws
                    // NumberFormatException, which the catch below logs.
                    if (Integer.parseInt(appUpdateEntity.data.LatestVer) > versionCode) {
                        LogUtil.d(TAG, "service version big than local version");
                        //这一部分就是提示用户更新的地方
                        showUpdateDialog(appUpdateEntity);
                    }
                    LogUtil.d("TAG_VELLEREL", "客户端不需要升级");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("TAG_VELLEREL", "版本长级弹框的地方出了问题：" + e.getMessage());
                }
            }

            @Override
            public void onFailed(BaseEntity response) {
                LogUtil.e("TAG_VELLEREL", "获取升级信息失败");
            }
        });
    }

    private void showUpdateDialog(final AppUpdateEntity appUpdateEntity) {
        LogUtil.d(TAG, "show update app dialog");
        // The positive button does not download at once; it asks for write and read storage
        // permissions, and the download starts from onRequestPermissionsResult.
        mUpdateDialog = DialogUtil.showSingleDialog(this, getString(R.string.update_notice), getContent(appUpdateEntity), getString(R.string.update_text), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // 请求android6.0之后的读写权限
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }
        }, false);

        // Back with a repeat count of 0 dismisses the dialog and consumes the key, so holding Back
        // dismisses only once; other keys return false and keep their default handling.
        mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 按返回键关闭升级弹框
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    LogUtil.d(TAG, "user click back button so dismiss the dialog");
                    mUpdateDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    private String getContent(AppUpdateEntity appUpdateEntity) {
        // Builds the dialog body from the version label, NoNeedVer, a newline, the update-content
        // label, another newline and UpdateLog.
        return "版本号：" + appUpdateEntity.data.NoNeedVer + "\n" + "更新内容：" + "\n" + appUpdateEntity.data.UpdateLog;

    }

    private void downApp(final AppUpdateEntity appUpdateEntity) {
        LogUtil.d(TAG, "start to download apk from server");
        // A horizontal progress dialog stays on screen until the download succeeds or fails;
        // onProgress updates it.
        final ProgressDialog dialog = DialogUtil.makeProgressDialogHorizontal(this, R.string.progress_waitting, false);
        dialog.show();

        // Downloads from DownLoadMainUrl with the FORCEDOWNLOAD mode of the download handler.
        DownloadUtil.get(this, appUpdateEntity.data.DownLoadMainUrl, new DownloadUtil.FileDownloadHandler(this, DownloadUtil.FileDownloadHandler.FORCEDOWNLOAD) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dialog.dismiss();
                // 安装App UI
                LogUtil.d(TAG, "Open System Install UI To Install APK");
                // Starts the install screen for a result, so onActivityResult can check afterwards
                // whether the version changed.
                startActivityForResult(AppInfosUtil.getInstallAppIntent(file), INSTALL_REQUEST_CODE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                LogUtil.e(TAG, "downloadApp  onFailure  statusCode=" + statusCode);
                dialog.dismiss();
                // Retry calls downApp again with the same entity and shows a new progress dialog;
                // cancel finishes this activity.
                DialogUtil.showDialog(MainActivity.this, getString(R.string.update_download_fail), getString(R.string.update_re_download), getString(R.string.update_downlaod_cancel), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        LogUtil.d(TAG, "download app");
                        downApp(appUpdateEntity);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        LogUtil.d(TAG, "user cancel download");
                        finish();
                    }
                });
                // Shows the throwable's message in addition to the retry dialog.
                showMessage(error.getMessage());
            }

            @Override
            public void onProgress(int percent) {
                LogUtil.d(TAG, "downloadApp  onProgress  percent=" + percent);
                super.onProgress(percent);
                // Moves the progress bar to the percent reported by the download handler.
                dialog.setProgress(percent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult");
        // The two request-code checks are independent ifs; each one reacts only to its own code.
        if (requestCode == INSTALL_REQUEST_CODE) {
            LogUtil.d(TAG, "check user has cancel install ");
            weatherCancelInstall();
        }
        if(requestCode == TEACHING_REQUEST_CODE){
            LogUtil.d("TAG_VELLEREL", "从上课界面回到了课表界面");
            createLogFileAndUpload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createLogFileAndUpload() {
        LogUtil.d(TAG, "createLogFileAndUpload");
        // The steps run in order: set the Agora video log file, start a new log, then upload the
        // log file.
        AgoraVideoManager.getInstance().setLogFile();
        LogUtil.makeNewLog();
        VellerelServiceManager.getInstance().uploadLogFile();
    }

    private void weatherCancelInstall() {
        // Does nothing if no update data has been stored yet.
        if (mAppUpdateEntity!=null){
            int versionCode = AppInfosUtil.getAppVersionCode();
            try {
                // Compares against the version code read now; if the installed version is still
                // below LatestVer, for example 11 < 12, the update dialog is shown again. A parse
                // failure is caught and logged.
                if (Integer.parseInt(mAppUpdateEntity.data.LatestVer) > versionCode) {
                    LogUtil.d(TAG, "user has cancel install");
                    showUpdateDialog(mAppUpdateEntity);
                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.d(TAG,e.getMessage());
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts on the request code alone and then downloads using the stored update data.
        if (requestCode == REQUEST_PERMISSION) {
            LogUtil.d(TAG, "下载的权限赋予，可以下载从服务器上下载文件");
            downApp(mAppUpdateEntity);
        } else {
            LogUtil.e(TAG, "读写权限可能没有");
        }
    }
}
