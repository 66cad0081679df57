/*
 * Main tabbed screen of the app: a radio group swaps the class and playback fragments into one
 * container, and onCreate also starts an update check, a log upload, two broadcast receivers, the
 * shared config and a version report. The update flow is a chain of callbacks: checkUpdate stores
 * the server response and may show a dialog, the dialog asks for storage permissions, the
 * permission result starts downApp, and the install screen's result runs weatherCancelInstall,
 * which re-shows the dialog while the server version is still newer. onNewIntent reacts to
 * closeAll, reLogin and reEnterClass extras; re-entering a class posts a delayed task to the
 * main-looper handler made at the end of onCreate, then starts TeachingActivity. Returning from
 * the class screen with request code 2 rolls and uploads the general and volume logs.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.config.CommonConfigImpl;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.config.ICommonConfig;
import com.vellerel.landiclassplatform.entity.AppUpdateEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.fragment.BaseFragment;
import com.vellerel.landiclassplatform.fragment.ClassFragment;
import com.vellerel.landiclassplatform.fragment.PlaybackFragment;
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
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.Header;

public class MainTabActivity extends BaseActivity {
    private static final String TAG = "MainTabActivity";

    /**
     * Passed to requestPermissions in showUpdateDialog and matched in onRequestPermissionsResult
     * to start the download.
     */
    private static final int REQUEST_PERMISSION = 16;
    /**
     * Ties the install screen launched from downApp to the check in onActivityResult.
     */
    private static final int INSTALL_REQUEST_CODE = 1;

    private RadioGroup mRadioGroup;
    private RadioButton mRbClass;
    private RadioButton mRbVellerel;
    private RadioButton mRbMe;
    private FragmentManager mFragmentManager;
    /**
     * Keyed by radio button id; each fragment is created once and the same instance is put back
     * into the container on every tab switch.
     */
    private ArrayMap<Integer, BaseFragment> mFragmentMap;
    /**
     * Set on every successful update response, even when it or its data is null; read again by
     * onRequestPermissionsResult and weatherCancelInstall.
     */
    private AppUpdateEntity mAppUpdateEntity;
    /**
     * Reassigned by each showUpdateDialog call; its key listener dismisses whichever dialog this
     * field holds when the key arrives.
     */
    private Dialog mUpdateDialog;
    private NetWorkChangeReceiver networkChangeReceiver;
    //监听Home键的广播
    private HomeRecevier homeRecevier;

    //应用上次记录的时间
    private long mLastAppRecordTime = 0;

    private ImageView mIvSetting;

    /**
     * Stays null until createHandler runs at the end of onCreate; reEnterClass checks for null and
     * only logs in that case.
     */
    private Handler handler;

    //统一配置工具
    private static ICommonConfig mCommonConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Must come before initView, which calls loadFragment and reads both mFragmentMap and
        // mFragmentManager.
        addFragment();
        initView();
        checkUpdate();
        LogUtil.i(TAG,"开始上传文件");
        VellerelServiceManager.getInstance().uploadLogFile();
        // Both receivers registered here are unregistered in onDestroy, so the two calls must stay
        // paired.
        registerBroadCast();
        //调用配置工具
        getConfig(this);
        //更新监控版本
        updateAppVersion();
        createHandler();
    }

    /**
     * 建立Handler
     */
    private void createHandler() {
        LogUtil.i(TAG,"MainTabActivity Method createHandler");
        // Bound to the main looper so the delayed task in reEnterClass runs on the UI thread,
        // where it calls getIntent and startActivity.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 更新监控版本
     */
    private void updateAppVersion() {
        // Only the success callback is overridden, and the response body is ignored apart from a
        // log line.
        Apis.getInstance().updateVersion(MainTabActivity.this, new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                LogUtil.i(TAG, "onSuccess\tupdateAppVersion success");
            }

        });
    }

    /**
     * 调用配置工具类
     * @param context
     */
    public static void getConfig(Context context) {
        LogUtil.i(TAG,"getConfig");
        // A new CommonConfigImpl is built on every call; callConfig then runs with the given
        // context.
        mCommonConfig = new CommonConfigImpl();
        mCommonConfig.callConfig(context);
    }

    /**
     * 监听横竖屏切换
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "newConfig.orientation:" + newConfig.orientation);
    }

    /**
     * 注册广播
     */
    private void registerBroadCast(){
        //网络监听的广播
        networkChangeReceiver = new NetWorkChangeReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, networkFilter);

        //监听Home键的广播
        homeRecevier = new HomeRecevier();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeRecevier, intentFilter);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent");
        // Replacing the stored intent makes the getIntent calls below, and the one in the delayed
        // reEnterClass task, read these new extras.
        setIntent(intent);
        boolean closeAll = getIntent().getBooleanExtra("closeAll", false);
        // finish() only schedules the close, so the reLogin and reEnterClass checks below still
        // run after it.
        if (closeAll) {
            this.finish();
        }
        boolean reLogin = getIntent().getBooleanExtra("reLogin", false);
        LogUtil.i(TAG, "MainTabActivity onNewIntent\treLogin:" + reLogin);
        // reLogin takes precedence: when it is true, the reEnterClass extras are never read.
        if (reLogin) {
            Intent intentLogin = new Intent(MainTabActivity.this, LoginActivity.class);
            startActivity(intentLogin);
        } else {
            boolean reEnterClass = getIntent().getBooleanExtra("reEnterClass", false);
            boolean isComment = getIntent().getBooleanExtra("TAG_IS_COMMENT", false);
            final String realBeginTime = getIntent().getStringExtra("TAG_REAL_BEGIN_TIME");
            if (reEnterClass) {
                reEnterClass(isComment, realBeginTime);
            }
        }
    }

    /**
     * 重新进入教室
     *
     * @param isComment
     * @param realBeginTime
     */
    private void reEnterClass(final boolean isComment, final String realBeginTime) {
        LogUtil.i(TAG, "reEnterClass\tisComment:" + isComment
                + "\thandler:" + (handler == null));
        if (handler == null) {
            LogUtil.e(TAG,"MainTabActivity Method reEnterClass handler is null");
        } else {
            // The task reads getIntent when it runs, 500 ms later, so an intent set in between is
            // the one whose classInfoStr is parsed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String classInfoStr = getIntent().getStringExtra("classInfoStr");
                    LogUtil.i("eagleEye", classInfoStr);
                    CommonResultEntity classInfo = GsonUtil.fromJson(classInfoStr, CommonResultEntity.class);
                    String classId = classInfo.id;
                    String teacherId = classInfo.teacher.tid;
                    String stuId = null;
                    String otherId = null;
                    // Each student whose sid differs from the current user id becomes otherId, so
                    // the last such student wins; the matching one becomes stuId. For students [A,
                    // me, B], otherId is B and stuId is me; if no sid matches, stuId stays null.
                    for (CommonStudentsEntity student : classInfo.students) {
                        if (!student.sid.equals(UserProfileManger.getInstance().getId())) {
                            otherId = student.sid;
                        } else {
                            stuId = student.sid;
                        }
                    }
                    //初始化消息模块
                    MsgManager.getInstance().init(MainTabActivity.this, classId, teacherId, otherId, stuId);
                    LogUtil.getDataUtil().dataUserJoinRoomStart(classId);
                    //上传音量日志
                    uploadVolumeLog();
                    // The begin time and comment flag come from the intent extras and overwrite
                    // whatever the parsed JSON held.
                    classInfo.real_begin_time = realBeginTime;
                    classInfo.is_commented = isComment;
                    startActivity(TeachingActivity.getStartIntent(MainTabActivity.this, classInfo));
                }
            }, 500L);
        }


    }

    /**
     * 主动上传音量日志
     */
    public void uploadVolumeLog() {
        LogUtil.i(TAG, "uploadVolumeLog");
        // A new volume log is started before the scan, and the scan skips the file named by
        // getVolumeLogFileName, so the file currently being written is left alone.
        LogUtil.makeVolumeNewLog();
        File file = new File(DirectoryConfig.DIR_LOGS);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // An empty log directory ends the method with nothing uploaded.
                if (files == null || files.length == 0) {
                    return;
                }
            }
            for (File eachFile : file.listFiles()) {
                String fileName = eachFile.getName();
                LogUtil.i(TAG, "onEvent\tEventUploadVolume\tfileName:" + fileName);
                String volumeLogFileName = LogFileNameManager.getInstance().getVolumeLogFileName();
                // Uploads only files whose names start with the volume-log prefix resource; the
                // current volume log file is excluded by exact name.
                if (fileName.startsWith(getString(R.string.string_vellerel_volume_log)) && !TextUtils.equals(volumeLogFileName, fileName)) {
                    doUploadVolumeData(eachFile);
                }
            }
        }
    }

    public void doUploadVolumeData(final File file) {
        LogUtil.i(TAG,"doUploadVolumeData");
        if (file != null && file.exists()) {
            try {
                FileInputStream is = null;
                is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // Only the first line is read and sent; any further lines are ignored.
                String data = reader.readLine();
                reader.close();
                // A file whose first line is missing or empty is deleted without any upload.
                if (!TextUtils.isEmpty(data)){
                    Apis.getInstance().openMouthUpload(MainTabActivity.this, data, new AsyncHttpClientUtil.RestResponseHandler() {

                        @Override
                        public void onSuccess(BaseEntity baseEntity) {
                            LogUtil.i(TAG,"onSuccess\tdoUploadVolumeData\tfilename:" + file.getName());
                            // The file is deleted only after a successful upload, so a failed
                            // upload leaves it for the next scan.
                            FileUtil.deleteFile(file);
                        }
                    });
                } else {
                    FileUtil.deleteFile(file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtil.e(TAG,"doUploadVolumeData\tFileNotFoundException: " + LogUtil.getStackTraceString(e));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG,"doUploadVolumeData\tIOException: " + LogUtil.getStackTraceString(e));
            }

        } else {
            LogUtil.e(TAG, "file not exist");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(0);
        }
        // Unregisters the two receivers registered in registerBroadCast.
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(homeRecevier);
    }

    private void addFragment() {
        mFragmentMap = new ArrayMap<>();
        mFragmentMap.put(R.id.rb_class, ClassFragment.newInstance());
        mFragmentMap.put(R.id.rb_playback, PlaybackFragment.newInstance());
        mFragmentManager = getSupportFragmentManager();
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radio);
        mRbClass = (RadioButton) findViewById(R.id.rb_class);
        mRbVellerel = (RadioButton) findViewById(R.id.rb_playback);
        // The group is checked before the listener is attached, so the first fragment is loaded by
        // the explicit call below and not a second time by the listener.
        mRadioGroup.check(R.id.rb_class);
        loadFragment(R.id.rb_class);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                loadFragment(checkedId);
            }
        });
        findViewById(R.id.main_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startActivity(new Intent(MainTabActivity.this, SettingActivity.class));
            }
        });

    }

    private void loadFragment(int checkedId) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Only rb_class and rb_playback have entries in the map.
        Fragment fragment = mFragmentMap.get(checkedId);
        // ft.replace runs once, as an argument, and its result is handed on to VdsAgent together
        // with the same container and fragment.
        VdsAgent.onFragmentTransactionReplace(ft, R.id.main_fragment, fragment,
                ft.replace(R.id.main_fragment, fragment));
        ft.commit();
    }

    //检查应用是否更新，如果更新显示更新对话框
    private void checkUpdate() {
        // The installed version code is read once, before the request, and compared inside the
        // callback.
        final int versionCode = AppInfosUtil.getAppVersionCode();
        LogUtil.d(TAG, "检查更新  versionCode:" + versionCode);
        Apis.getInstance().appUpdate(this, new AsyncHttpClientUtil.RestResponseHandler<AppUpdateEntity>() {
            @Override
            public void onSuccess(AppUpdateEntity appUpdateEntity) {
                LogUtil.d(TAG, "get Update Data Success");
                mAppUpdateEntity = appUpdateEntity;
                if (appUpdateEntity != null && appUpdateEntity.data != null) {

                    LogUtil.d(TAG, "appUpdateEntity.data.version:" + appUpdateEntity.data.LatestVer);
                    try {
                        // LatestVer is parsed as an int: with "25" and a local code of 24 the
                        // dialog shows; a non-numeric value throws, is caught below and only
                        // logged.
                        if (Integer.parseInt(appUpdateEntity.data.LatestVer) > versionCode) {
                            LogUtil.d(TAG, "service version big than local version");
                            showUpdateDialog(appUpdateEntity);
                        }
                        LogUtil.d("TAG_VELLEREL", "客户端不需要升级");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("TAG_VELLEREL", "版本长级弹框的地方出了问题：" + e.getMessage());
                    }
                } else {
                    LogUtil.e(TAG, "update data is null");
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                LogUtil.e("TAG_VELLEREL", "获取升级信息失败");
            }
        });
    }

    //显示升级对话框
    private void showUpdateDialog(AppUpdateEntity appUpdateEntity) {
        LogUtil.d(TAG, "show update app dialog");
        // The positive button only asks for storage permissions; the download itself starts in
        // onRequestPermissionsResult.
        mUpdateDialog = DialogUtil.showSingleDialog(this, getString(R.string.update_notice), getContent(appUpdateEntity), getString(R.string.update_text), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                ActivityCompat.requestPermissions(MainTabActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_PERMISSION);
            }
        }, false);
        mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the first BACK event to dismiss the dialog; repeats and other keys
                // return false so default handling runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    LogUtil.d(TAG, "user click back button so dismiss the dialog");
                    mUpdateDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    //获取更新的内容
    private String getContent(AppUpdateEntity appUpdateEntity) {
        // Both callers read data.LatestVer before reaching here, so data is non-null when this
        // string is built.
        return "版本号：" + appUpdateEntity.data.NoNeedVer+"\n"+"更新内容："+"\n" + appUpdateEntity.data.UpdateLog ;
    }

    private void downApp(final AppUpdateEntity appUpdateEntity) {
        LogUtil.d(TAG, "start to download apk from server");
        // The horizontal progress dialog is advanced with each percent reported in onProgress and
        // dismissed on success or failure.
        final ProgressDialog dialog = DialogUtil.makeProgressDialogHorizontal(this, R.string.progress_waitting, false);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
        DownloadUtil.get(this, appUpdateEntity.data.DownLoadMainUrl, new DownloadUtil.FileDownloadHandler(this, DownloadUtil.FileDownloadHandler.FORCEDOWNLOAD) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dialog.dismiss();
                LogUtil.d(TAG, "Open System Install UI To Install APK");
                // The install screen's result comes back to onActivityResult under
                // INSTALL_REQUEST_CODE.
                startActivityForResult(AppInfosUtil.getInstallAppIntent(file), INSTALL_REQUEST_CODE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.e(TAG, "downloadApp  onFailure  statusCode=" + statusCode);
                dialog.dismiss();
                // Retry calls downApp again with the same entity and a fresh progress dialog;
                // cancel finishes this activity.
                DialogUtil.showDialog(MainTabActivity.this, getString(R.string.update_download_fail),
                        getString(R.string.update_re_download), getString(R.string.update_downlaod_cancel),
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                LogUtil.d("MainActivity", "download app");
                                downApp(appUpdateEntity);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                LogUtil.d("MainActivity", "user cancel download");
                                finish();
                            }
                        });
                // The throwable's message is passed to showMessage after the retry dialog is
                // shown.
                showMessage(throwable.getMessage());
            }

            @Override
            public void onProgress(int percent) {
                LogUtil.d(TAG, "downloadApp  onProgress  percent=" + percent);
                super.onProgress(percent);
                dialog.setProgress(percent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INSTALL_REQUEST_CODE) { //判断安装界面是否退出
            LogUtil.d(TAG, "check user has cancel install ");
            weatherCancelInstall();
        }
        if (requestCode == 2){ //从上课界面返回
            LogUtil.d("TAG_VELLEREL","从上课界面回到了课表界面");
            // The general log is rolled and uploaded before the volume logs are scanned and
            // uploaded.
            createLogFileAndUpload();
            uploadVolumeLog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 建立日志并上传日志
     */
    private void createLogFileAndUpload() {
        AgoraVideoManager.getInstance().setLogFile();
        LogUtil.makeNewLog();
        VellerelServiceManager.getInstance().uploadLogFile();
    }

    //当用户安装结束界面选择取消安装的时候弹框提示用户更新
    private void weatherCancelInstall() {
        // Re-shows the update dialog only when a response was stored and LatestVer is still
        // greater than the installed version code; a parse failure or missing data is caught and
        // logged.
        if (mAppUpdateEntity != null) {
            int appVersionCode = AppInfosUtil.getAppVersionCode();
            try {
                if (Integer.parseInt(mAppUpdateEntity.data.LatestVer) > appVersionCode) {
                    LogUtil.d(TAG, "user has cancel install");
                    showUpdateDialog(mAppUpdateEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, e.getMessage());
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            LogUtil.d(TAG, "下载的权限赋予，可以下载从服务器上下载文件");
            // Uses the response stored by checkUpdate in mAppUpdateEntity.
            downApp(mAppUpdateEntity);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast; a second press within 2000 ms logs the quit and runs
        // the default back behaviour.
        if (shouldExitApp()) {
            LogUtil.getDataUtil().dataAppQuit();
            super.onBackPressed();
        }
    }

    //再按一次退出程序
    private boolean shouldExitApp() {
        boolean shouldExitApp;
        // Pressing at 10000 ms shows the toast and records 10000; a press at 11500 (gap 1500)
        // exits, while one at 12500 (gap 2500) shows the toast again and records 12500.
        if (SystemClock.elapsedRealtime() - mLastAppRecordTime > 2000) {
            shouldExitApp = false;
            ToastUtil.showShort(getString(R.string.string_back_again));
            mLastAppRecordTime = SystemClock.elapsedRealtime();
        } else {
            shouldExitApp = true;
        }
        return shouldExitApp;
    }


}
