/*
 * Handles startup chores and the in-app update flow for screens reached through
 * FlutterEnterManager, using static methods and fields that every call shares. mainConfig posts
 * log upload, version reporting, clock-offset measurement and config loading to the UI thread.
 * checkUpdate prompts when the server's LatestVer exceeds the local version code. Confirming leads
 * to downApp, whose file passes through checkUnknownInstallPermission to startInstallApk. Most
 * steps stop with a log when FlutterEnterManager.mCurrentActivity is null, and mAppUpdateEntity
 * keeps the last response so later steps can restart the download.
 */
package com.vellerel.landiclassplatform.flutter.module;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.AppUpdateEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.VerifyTimeNowEntity;
import com.vellerel.landiclassplatform.entrance.FlutterEnterManager;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.HomeRecevier;
import com.vellerel.landiclassplatform.interfaces.NetWorkChangeReceiver;
import com.vellerel.landiclassplatform.service.VellerelServiceManager;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;

import org.apache.http.Header;

public class MainModule {
    private static final String TAG = "MainModule";

    /**
     * Request code sent with the installer intent; the unknown-sources settings screen is opened
     * with 3 instead.
     */
    private static final int INSTALL_REQUEST_CODE = 1;
    /**
     * Last downloaded APK, set before the permission check so it holds the file whether the
     * install starts at once or waits on the user.
     */
    public static File installAPKFile;
    private static NetWorkChangeReceiver networkChangeReceiver;
    private static HomeRecevier homeRecevier;
    /**
     * Kept so the back-key listener dismisses the same dialog instance it was attached to.
     */
    private static Dialog mUpdateDialog;
    /**
     * Last progress value logged; it starts at -1 so a first report of 0 is logged, and being
     * static it is shared across every download.
     */
    private static int mLastPercent = -1;
    private static boolean isHttpSet;
    /**
     * Last update response, assigned before its null check so a null response also clears it; the
     * update dialog's confirm button and the null-file path read it.
     */
    private static AppUpdateEntity mAppUpdateEntity;


    /**
     * The request is issued from the current activity's UI thread; versionCode is read first and
     * captured by the callback.
     */
    public static void checkUpdate() {

        int versionCode = AppInfosUtil.getAppVersionCode();

        LogUtil.d(TAG, "检查更新  versionCode:" + versionCode);

        Activity currentActivity = FlutterEnterManager.mCurrentActivity;
        if (currentActivity == null) {

            LogUtil.e(TAG, "MainModule Method checkUpdate mCurrentActivity is null");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Apis.getInstance().appUpdate(MyApplication.getInstance(), new AsyncHttpClientUtil.RestResponseHandler<AppUpdateEntity>() {
                    @Override
                    public void onSuccess(AppUpdateEntity appUpdateEntity) {
                        LogUtil.d(TAG, "get Update Data Success");
                        mAppUpdateEntity = appUpdateEntity;
                        if (appUpdateEntity == null || appUpdateEntity.data == null) {
                            LogUtil.e(TAG, "update data is null");
                            return;
                        }

                        LogUtil.d(TAG, "appUpdateEntity.data.version:" + appUpdateEntity.data.LatestVer);

                        try {
                            // LatestVer must be a plain integer string: with a local code of 105,
                            // "106" shows the dialog, "105" does not, and "1.0.6" throws
                            // NumberFormatException, which is caught and logged so no dialog
                            // appears.
                            int iVersion = Integer.parseInt(appUpdateEntity.data.LatestVer);
                            if (iVersion > versionCode) {
                                LogUtil.d(TAG, "service version big than local version");
                                showUpdateDialog(appUpdateEntity);
                            }

                            LogUtil.d("TAG_VELLEREL", "客户端不需要升级");

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("TAG_VELLEREL", "版本长级弹框的地方出了问题：" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        LogUtil.e("TAG_VELLEREL", "获取升级信息失败");
                    }
                });
            }
        });
    }

    /**
     * The four tasks are posted together, in this order, on the UI thread; nothing runs when no
     * activity is current.
     */
    public static void mainConfig() {

        LogUtil.i(TAG, "Method mainConfig");

        Activity currentActivity = FlutterEnterManager.mCurrentActivity;
        if (currentActivity == null) {

            LogUtil.e(TAG, "MainModule Method mainConfig mCurrentActivity is null");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VellerelServiceManager.getInstance().uploadLogFile();
                MainModule.updateAppVersion();
                MainModule.checkTimeOffSet();
                HomeActivity.getConfig(FlutterEnterManager.mCurrentActivity);
            }
        });
    }

    /**
     * Reports the installed version to the server; this callback overrides only onSuccess, which
     * just logs.
     */
    private static void updateAppVersion() {

        LogUtil.i(TAG, "Method updateAppVersion");

        Apis.getInstance().updateVersion(MyApplication.getInstance(),
                new AsyncHttpClientUtil.RestResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        LogUtil.i(TAG, "onSuccess" + "\t" + "updateAppVersion success");
                    }

                }
        );
    }

    private static void checkTimeOffSet() {

        LogUtil.i(TAG, "Method checkTimeOffSet");

        Apis.getInstance().verifyTimeNow(MyApplication.getInstance(), new AsyncHttpClientUtil.RestResponseHandler<VerifyTimeNowEntity>() {

            @Override
            public void onSuccess(VerifyTimeNowEntity entity) {

                if (entity == null || entity.data == null) {

                    LogUtil.e(TAG, "verify time now entity is null");
                    return;

                }

                LogUtil.d(TAG, "checkTimeOffSet data:" + entity.data.toString());

                long offset = 0;
                VerifyTimeNowEntity.Data data = entity.data;
                if (data != null) {
                    long nowTime = System.currentTimeMillis();
                    long local_ts = data.client_local_ts;
                    long server_delay = data.server_delay;

                    // All timestamps must be in milliseconds to match System.currentTimeMillis.
                    // Half the round trip minus server processing time is taken as the one-way
                    // delay, and the server's stamp is compared with local time at that moment.
                    // Example: client_local_ts 1000, server_delay 20, now 1100 gives rtt = (1100 -
                    // 1000 - 20) / 2 = 40. Local time is then 1100 - 40 = 1060, and with
                    // server_local_ts 5000 the stored offset is 5000 - 1060 = 3940. Integer
                    // division drops any odd half millisecond.
                    long rtt = (nowTime - local_ts - server_delay) / 2;

                    long server_time = data.server_local_ts;
                    long nowWithSERVEROffset = nowTime - rtt;
                    offset = server_time - nowWithSERVEROffset;
                    LogUtil.d("MainListAdapter", "offset:" + offset);

                    UserProfileManger.getInstance().setTimeOffset(offset);
                }
            }

        });
    }

    /**
     * appUpdateEntity.data must be non-null for getContent; the confirm button downloads using
     * mAppUpdateEntity, which checkUpdate sets to the same object it passes in here.
     */
    private static void showUpdateDialog(final AppUpdateEntity appUpdateEntity) {

        LogUtil.d(TAG, "show update app dialog");

        Activity currentActivity = FlutterEnterManager.mCurrentActivity;
        if (currentActivity == null) {

            LogUtil.e(TAG, "Method showUpdateDialog mCurrentActivity is null");
            return;

        }

        mUpdateDialog = DialogUtil.showDialog(currentActivity,
                MyApplication.getInstance().getString(R.string.update_notice),
                getContent(appUpdateEntity),
                MyApplication.getInstance().getString(R.string.update_text),
                MyApplication.getInstance().getString(R.string.update_downlaod_cancel),
                new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        downApp(mAppUpdateEntity);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                },

                true);

        //返回键关闭对话框
        mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only the first back-key event is consumed and closes the dialog; repeats from a
                // held key and every other key return false, so the dialog's default handling
                // still applies.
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

    /**
     * Each attempt creates its own horizontal progress dialog, then downloads DownLoadMainUrl in
     * FORCEDOWNLOAD mode; appUpdateEntity and its data must be non-null.
     */
    private static void downApp(final AppUpdateEntity appUpdateEntity) {

        LogUtil.d(TAG, "start to download apk from server");

        Activity currentActivity = FlutterEnterManager.mCurrentActivity;
        if (currentActivity == null) {

            LogUtil.e(TAG, "MainModule Method downApp is null");
            return;

        }

        final ProgressDialog dialog = DialogUtil.makeProgressDialogHorizontal(currentActivity, R.string.progress_waitting, false);
        dialog.show();

        //##############开始下载最新的APK###################
        DownloadUtil.get(FlutterEnterManager.mCurrentActivity, appUpdateEntity.data.DownLoadMainUrl, new DownloadUtil.FileDownloadHandler(MyApplication.getInstance(), DownloadUtil.FileDownloadHandler.FORCEDOWNLOAD) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                LogUtil.i(TAG, "Method downApp onSuccess");

                dialog.dismiss();

                LogUtil.d(TAG, "Open System Install UI To Install APK");
                // A finished download still goes through the permission check before the installer
                // opens.
                checkUnknownInstallPermission(file);
            }

            @Override
            public void onProgress(int percent) {
                // Progress is logged only when the value changes, but the bar is updated on every
                // report.
                if (mLastPercent != percent) {
                    LogUtil.d(TAG, "downloadApp  onProgress  percent=" + percent);
                    mLastPercent = percent;
                }

                super.onProgress(percent);

                dialog.setProgress(percent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable arg3, File file) {

                LogUtil.e(TAG, "downloadApp  onFailure  statusCode=" + statusCode);
                dialog.dismiss();

                Activity failureActivity = FlutterEnterManager.mCurrentActivity;
                if (failureActivity == null) {

                    LogUtil.e(TAG, "MainModule Method onFailure mCurrentActivity is null");
                    return;

                }

                // The retry button calls downApp again with the same entity, opening a fresh
                // progress dialog, while cancel only closes the prompt; the toast below shows the
                // failure message either way.
                DialogUtil.showDialog(failureActivity,
                        MyApplication.getInstance().getString(R.string.update_download_fail),
                        MyApplication.getInstance().getString(R.string.update_re_download),
                        MyApplication.getInstance().getString(R.string.update_downlaod_cancel),

                        new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                LogUtil.i(TAG, "Method downApp onPositive");

                                LogUtil.d("MainActivity", "download app");
                                MainModule.downApp(appUpdateEntity);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                LogUtil.i(TAG, "Method downApp onNegative");

                                LogUtil.d("MainActivity", "user cancel download");
                                dialog.dismiss();

                            }
                        }, true);

                MainModule.showMessage(arg3.getMessage());

            }

        });
    }

    /**
     * A null file restarts the download from mAppUpdateEntity instead of installing.
     */
    public static void checkUnknownInstallPermission(File file) {

        LogUtil.i(TAG, "className:" + "HomeActivity" + " methodName:" + "checkUnknownInstallPermission" + "\t");

        if (FlutterEnterManager.mCurrentActivity == null) {

            LogUtil.e(TAG, "MainModule Method downApp is null");
            return;

        }

        if (file == null) {

            LogUtil.i(TAG, "className:" + "HomeActivity" + " methodName:" + "checkUnknownInstallPermission" + "\t");
            downApp(mAppUpdateEntity);

            return;
        }

        installAPKFile = file;


        LogUtil.i(TAG, "className:" + "HomeActivity" + " methodName:" + "checkUnknownInstallPermission" + "\t" + "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O:" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O));

        // From Android 8.0 (API 26) installing an APK needs this app's unknown-sources permission,
        // checked with canRequestPackageInstalls; older versions go straight to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0权限管理

            boolean haveInstallPermission = FlutterEnterManager.mCurrentActivity.getPackageManager().canRequestPackageInstalls();

            LogUtil.i(TAG, "className:" + "HomeActivity" + " methodName:" + "checkUnknownInstallPermission" + "\t" + "haveInstallPermission:" + haveInstallPermission);

            if (!haveInstallPermission) {//没有权限

                DialogUtil.showDialog(FlutterEnterManager.mCurrentActivity,
                        "您好，请开启未知应用安装权限," + "否则无法安装新版示例英语哦~",
                        "立即前往", "取消",

                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                // Opens the permission settings screen with request code 3; the
                                // install itself is not started on this path.
                                FlutterEnterManager.mCurrentActivity.startActivityForResult(AppInfosUtil.toInstallPermissionSettingIntent(),
                                        3);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        }, true);

            } else {

                //有权限，开始安装应用程序
                startInstallApk(file);
            }

        } else {

            startInstallApk(file);

        }
    }


    /**
     * Expects FlutterEnterManager.mCurrentActivity to be non-null; the installer is started for
     * result with INSTALL_REQUEST_CODE.
     */
    public static void startInstallApk(File file) {

        LogUtil.i(TAG, "className:" + "HomeActivity" + " methodName:" + "startInstallApk" + "\t");
        FlutterEnterManager.mCurrentActivity.startActivityForResult(AppInfosUtil.getInstallAppIntent(file), INSTALL_REQUEST_CODE);

    }

    public static void showMessage(String msg) {

        ToastUtil.showShort(msg);

    }

    private static String getContent(AppUpdateEntity appUpdateEntity) {
        // The version label comes from NoNeedVer, followed by the UpdateLog text on new lines;
        // appUpdateEntity.data must be non-null.
        String content = "版本号：" + appUpdateEntity.data.NoNeedVer + "\n更新内容：\n" + appUpdateEntity.data.UpdateLog;
        return content;
    }

    /**
     * Prompts again when the stored server version is still above the installed version code; with
     * no stored entity, a null data part or an unparseable LatestVer nothing is shown, since the
     * catch covers both exceptions.
     */
    private static void weatherCancelInstall() {
        if (mAppUpdateEntity != null) {
            int versionCode = AppInfosUtil.getAppVersionCode();
            try {
                int iVersion = Integer.parseInt(mAppUpdateEntity.data.LatestVer);
                if (iVersion > versionCode) {
                    LogUtil.d(TAG, "user has cancel install");
                    showUpdateDialog(mAppUpdateEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, e.getMessage());
            }
        }
    }

}
