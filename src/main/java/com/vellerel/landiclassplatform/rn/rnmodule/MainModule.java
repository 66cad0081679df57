/*
 * Exposes app-level startup and update tasks to React Native JavaScript under the name
 * "MainModule". Each bridge method reads the current activity from the React context and then runs
 * its work on that activity's UI thread, calling httpInit first so the HTTP client exists before
 * any request is made. mainConfig uploads logs, registers the network and close-system-dialogs
 * receivers, reports the app version, computes the server clock offset and loads config.
 * checkUpdate compares the server's latest version with the installed one, then drives an update
 * dialog, APK download, unknown-sources permission check and install. onCatalystInstanceDestroy
 * undoes the listener and receiver registration.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.AppUpdateEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.VerifyTimeNowEntity;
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

public class MainModule extends ReactContextBaseJavaModule {

    private static final String TAG = "MainModule";
    private ReactApplicationContext mReactContext;//combine with react native module and components
    private final MyApplication mApplication;
    /**
     * Read again from the React context at the start of each bridge call, then used by the
     * UI-thread callbacks that follow, so it can be null or may have changed between calls.
     */
    private Activity mCurrentActivity;
    /**
     * Holds the activity the receivers were registered on, so unregistering happens on that same
     * activity even if the current activity has changed since.
     */
    private Activity mReceiverActivity;
    private NetWorkChangeReceiver networkChangeReceiver;
    private HomeRecevier homeRecevier;
    /**
     * Last update response, stored even when it or its data is null; the update dialog's positive
     * button and the null-file re-download both read it.
     */
    private AppUpdateEntity mAppUpdateEntity;
    /**
     * Set only after AsyncHttpClientUtil.init succeeds with a non-null activity, so later httpInit
     * calls skip initialisation.
     */
    private boolean isHttpSet;
    /**
     * Kept so that after returning from the install-permission settings screen (request code 3)
     * the permission check can resume with the same downloaded file.
     */
    private File installAPKFile;
    private Dialog mUpdateDialog;

    /**
     * Request code for the system install screen; the activity listener below reacts only to
     * request code 3, not to this one.
     */
    private static final int INSTALL_REQUEST_CODE = 1;

    public MainModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mApplication = MyApplication.getInstance();
        // Registered for the life of the module and removed in onCatalystInstanceDestroy; it
        // receives results from activities started with startActivityForResult.
        reactContext.addActivityEventListener(mActivityEventListener);
        mCurrentActivity = mReactContext.getCurrentActivity();
        // With no activity yet, HTTP setup is deferred; every bridge method calls httpInit again
        // before making a request.
        if (mCurrentActivity == null) {
            LogUtil.e(TAG, TAG + " Method MainModule currentActivity is null");
        } else {
            mCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    httpInit();
                }
            });
        }
    }

    /**
     * init http client once
     * we should make sure current activity is not null
     */
    private synchronized void httpInit() {
        LogUtil.i(TAG, TAG + " Method httpInit");
        // Synchronized together with the isHttpSet flag, so only the first call that finds a
        // non-null activity initialises the client; a null activity leaves the flag false so a
        // later call can retry.
        mCurrentActivity = mReactContext.getCurrentActivity();
        if (mCurrentActivity == null) {
            LogUtil.e(TAG, TAG + " Method httpInit");
        } else {
            if (!isHttpSet) {
                LogUtil.i(TAG, TAG + " Method httpInit setHttp");
                AsyncHttpClientUtil.init(mCurrentActivity);
                isHttpSet = true;
            } else {
                LogUtil.i(TAG, TAG + " Method httpInit already set http");
            }
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module's methods through this name.
        return TAG;
    }

    /**
     * check app update info
     */
    @ReactMethod
    public void checkUpdate() {

        // app version
        final int versionCode = AppInfosUtil.getAppVersionCode();
        // Declared final so the HTTP callback below can capture it for the version comparison.
        LogUtil.d(TAG, "\u68c0\u67e5\u66f4\u65b0  versionCode:" + versionCode);

        mCurrentActivity = mReactContext.getCurrentActivity();
        if (mCurrentActivity == null) {
            LogUtil.e(TAG, TAG + " Method checkUpdate mCurrentActivity is null");
        } else {
            // The request and any dialog it leads to are started from the UI thread, because the
            // dialogs are shown on mCurrentActivity.
            mCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    httpInit();

                    Apis.getInstance().appUpdate(mReactContext,
                            new AsyncHttpClientUtil.RestResponseHandler<AppUpdateEntity>() {

                                @Override
                                public void onSuccess(AppUpdateEntity appUpdateEntity) {
                                    LogUtil.d(TAG, "get Update Data Success");
                                    // Stored before the null check, so a null response also
                                    // replaces any earlier entity.
                                    mAppUpdateEntity = appUpdateEntity;
                                    if (appUpdateEntity == null || appUpdateEntity.data == null) {
                                        LogUtil.e(TAG, "update data is null");
                                        return;
                                    }

                                    LogUtil.d(TAG, "appUpdateEntity.data.version:" + appUpdateEntity.data.LatestVer);
                                    try {
                                        // LatestVer is a string; for example "35" against an
                                        // installed versionCode of 34 gives 35 > 34 and shows the
                                        // dialog, while an equal or lower value shows nothing, and
                                        // a non-numeric value throws NumberFormatException, which
                                        // the catch below logs.
                                        if (Integer.parseInt(appUpdateEntity.data.LatestVer) > versionCode) {//\u670d\u52a1\u7aef\u7684\u7248\u672c\u5927
                                            LogUtil.d(TAG, "service version big than local version");
                                            showUpdateDialog(appUpdateEntity);
                                        }
                                        LogUtil.d("TAG_VELLEREL", "\u5ba2\u6237\u7aef\u4e0d\u9700\u8981\u5347\u7ea7");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.e("TAG_VELLEREL", "\u7248\u672c\u957f\u7ea7\u5f39\u6846\u7684\u5730\u65b9\u51fa\u4e86\u95ee\u9898\uff1a" + e.getMessage());
                                    }
                                }

                                @Override
                                public void onFailed(BaseEntity entity) {
                                    LogUtil.e("TAG_VELLEREL", "\u83b7\u53d6\u5347\u7ea7\u4fe1\u606f\u5931\u8d25");
                                }

                            });
                }
            });


        }
    }

    /**
     * set app config
     * include judge time offset,update app info
     */
    @ReactMethod
    public void mainConfig() {
        LogUtil.i(TAG, "Method mainConfig");

        mCurrentActivity = mReactContext.getCurrentActivity();
        if (mCurrentActivity == null) {
            LogUtil.e(TAG, TAG + " Method mainConfig mCurrentActivity is null");
        } else {
            // Each call re-registers the receivers and repeats the requests; the steps run in
            // order on the UI thread, and httpInit comes first so the later requests have a
            // client.
            mCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    httpInit();
                    VellerelServiceManager.getInstance().uploadLogFile();

                    registerBroadCast();
                    updateAppVersion();
                    checkTimeOffSet();
                    HomeActivity.getConfig(mCurrentActivity);
                }
            });
        }

    }

    /**
     * Sends the installed version to the server; only success is handled here, so any failure
     * falls to the handler's default behaviour.
     */
    private void updateAppVersion() {
        LogUtil.i(TAG, "Method updateAppVersion");
        Apis.getInstance().updateVersion(mReactContext, new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                LogUtil.i(TAG, "onSuccess" + "\t" + "updateAppVersion success");

            }
        });
    }

    /**
     * Estimates how far the server clock is ahead of the device clock and stores it in
     * UserProfileManger for later time calculations.
     */
    private void checkTimeOffSet() {
        LogUtil.i(TAG, "Method checkTimeOffSet");
        Apis.getInstance().verifyTimeNow(mReactContext, new AsyncHttpClientUtil.RestResponseHandler<VerifyTimeNowEntity>() {
            @Override
            public void onSuccess(VerifyTimeNowEntity verifyTimeNowEntity) {
                if (verifyTimeNowEntity == null || verifyTimeNowEntity.data == null) {
                    LogUtil.e(TAG, "verify time now entity is null");
                    return;
                }
                VerifyTimeNowEntity.Data data = verifyTimeNowEntity.data;

                LogUtil.d(TAG, "checkTimeOffSet data:" + data.toString());
                if (data != null) {
                    long timeStamp = System.currentTimeMillis();
                    // Halves the round trip minus server_delay to get a one-way delay; e.g.
                    // client_local_ts 1000, now 1300, server_delay 100 gives (1300 - 1000 - 100) /
                    // 2 = 100.
                    long time = (timeStamp - data.client_local_ts - data.server_delay) / 2;
                    // Continuing the example, server_local_ts 5200 gives 5200 - (1300 - 100) =
                    // 4000, so the server is 4000 ms ahead; a negative result means the device
                    // clock is ahead.
                    long offset = data.server_local_ts - (timeStamp - time);
                    LogUtil.d("MainListAdapter", "offset:" + offset);
                    UserProfileManger.getInstance().setTimeOffset(offset);

                }
            }
        });
    }


    /**
     * register home press event,network change event
     */
    private void registerBroadCast() {
        // Registers both receivers on the current activity; an exception is logged and swallowed,
        // leaving mReceiverActivity as it was, so unregistering later uses whatever activity was
        // recorded before.
        LogUtil.i(TAG, "Method registerBroadCast");
        try {
            networkChangeReceiver = new NetWorkChangeReceiver();
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mCurrentActivity.registerReceiver(networkChangeReceiver, networkFilter);

            homeRecevier = new HomeRecevier();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mCurrentActivity.registerReceiver(homeRecevier, intentFilter);
            // Recorded only after both registrations succeed.
            mReceiverActivity = mCurrentActivity;
        } catch (Exception e) {
            LogUtil.e(TAG, TAG + " registerBroadCast" + "\t" + "LogUtil.getStackTraceString:" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * Shows the update notice built by getContent; the positive button starts the download, the
     * negative button and the back key only dismiss it.
     */
    private void showUpdateDialog(AppUpdateEntity appUpdateEntity) {
        LogUtil.d(TAG, "show update app dialog");
        if (mCurrentActivity == null) {
            LogUtil.e(TAG, TAG + " Method showUpdateDialog mCurrentActivity is null");
        } else {
            mUpdateDialog = DialogUtil.showDialog(
                    mCurrentActivity,
                    mApplication.getString(R.string.update_notice),
                    getContent(appUpdateEntity),
                    mApplication.getString(R.string.update_text),
                    mApplication.getString(R.string.update_downlaod_cancel),
                    new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Reads the field rather than the parameter; when reached from
                            // checkUpdate both refer to the same entity.
                            downApp(mAppUpdateEntity);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    }, true);
            mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // The repeat-count check makes a held back key act only on its first event,
                    // and returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        LogUtil.d(TAG, "user click back button so dismiss the dialog");
                        mUpdateDialog.dismiss();
                        ret = true;
                    }
                    return ret;
                }
            });
        }

    }


    /**
     * Shows a progress dialog, downloads the APK from DownLoadMainUrl, and on success passes the
     * file to the permission check; on failure it offers a retry dialog and a toast with the error
     * message.
     */
    private void downApp(final AppUpdateEntity appUpdateEntity) {
        LogUtil.d(TAG, "start to download apk from server");
        if (mCurrentActivity == null) {
            LogUtil.e(TAG, TAG + " Method downApp is null");
        } else {
            final ProgressDialog dialog = DialogUtil.makeProgressDialogHorizontal(mCurrentActivity, R.string.progress_waitting, false);

            dialog.show();
            VdsAgent.showDialog(dialog);

            DownloadUtil.get(mCurrentActivity, appUpdateEntity.data.DownLoadMainUrl,
                    new DownloadUtil.FileDownloadHandler(mReactContext, DownloadUtil.FileDownloadHandler.FORCEDOWNLOAD) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            LogUtil.i(TAG, "Method downApp onSuccess");
                            dialog.dismiss();
                            LogUtil.d(TAG, "Open System Install UI To Install APK");
                            // The file may be null here, in which case
                            // checkUnknownInstallPermission starts the download again.
                            checkUnknownInstallPermission(file);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            LogUtil.e(TAG, "downloadApp  onFailure  statusCode=" + statusCode);
                            dialog.dismiss();
                            if (mCurrentActivity == null) {
                                LogUtil.e(TAG, TAG + " Method onFailure mCurrentActivity is null");
                            } else {
                                DialogUtil.showDialog(mCurrentActivity,
                                        mApplication.getString(R.string.update_download_fail),
                                        mApplication.getString(R.string.update_re_download),
                                        mApplication.getString(R.string.update_downlaod_cancel),
                                        new MaterialDialog.ButtonCallback() {

                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                LogUtil.i(TAG, "Method downApp onPositive");
                                                LogUtil.d("MainActivity", "download app");
                                                // Retrying calls downApp again, which opens a new
                                                // progress dialog and a new download with the same
                                                // entity.
                                                downApp(appUpdateEntity);
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                LogUtil.i(TAG, "Method downApp onNegative");
                                                LogUtil.d("MainActivity", "user cancel download");
                                                dialog.dismiss();

                                            }
                                        }, true);

                                MainModule.this.showMessage(throwable.getMessage());
                            }
                        }

                        @Override
                        public void onProgress(int percent) {
                            LogUtil.d(TAG, "downloadApp  onProgress  percent=" + percent);
                            super.onProgress(percent);
                            // Percent values from the download handler drive the horizontal
                            // progress bar directly.
                            dialog.setProgress(percent);
                        }
                    });
        }

    }


    /**
     * check user has install permission
     */
    private void checkUnknownInstallPermission(File file) {
        // Decides whether the downloaded APK can be installed now or whether the user must first
        // allow installs from unknown sources; the permission screen's result comes back through
        // mActivityEventListener, which calls this method again.
        LogUtil.i(TAG, "className:HomeActivity methodName:checkUnknownInstallPermission\t");
        if (mCurrentActivity == null) {
            LogUtil.e(TAG, TAG + " Method downApp is null");
        } else {
            // A null file means there is nothing to install, so the download is started again with
            // the stored entity.
            if (file == null) {
                LogUtil.i(TAG, "className:HomeActivity methodName:checkUnknownInstallPermission\t");
                downApp(mAppUpdateEntity);
                return;
            }
            installAPKFile = file;
            LogUtil.i(TAG, "className:HomeActivity methodName:checkUnknownInstallPermission" +
                    "\t" + "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O:" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O));
            // From Android 8.0 (API 26) installing from this app needs the per-app unknown-sources
            // permission; older versions go straight to the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = mCurrentActivity.getPackageManager().canRequestPackageInstalls();
                LogUtil.i(TAG, "className:HomeActivity methodName:checkUnknownInstallPermission" +
                        "\t" + "haveInstallPermission:" + haveInstallPermission);

                if (!haveInstallPermission) {// no permission prompt user to enable
                    DialogUtil.showDialog(mCurrentActivity, "\u60a8\u597d\uff0c\u8bf7\u5f00\u542f\u672a\u77e5\u5e94\u7528\u5b89\u88c5\u6743\u9650,\u5426\u5219\u65e0\u6cd5\u5b89\u88c5\u65b0\u7248\u5170\u8fea\u5c11\u513f\u82f1\u8bed\u54e6~",
                            "\u7acb\u5373\u524d\u5f80", "\u53d6\u6d88", new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // request code 3: back from the install permission setting page
                                    mCurrentActivity.startActivityForResult(AppInfosUtil.toInstallPermissionSettingIntent(),
                                            3);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            }, true);
                } else {
                    startInstallApk(file);
                }
            } else {
                startInstallApk(file);
            }
        }
    }

    /**
     * Handles only request code 3; the result code is ignored, so the permission is checked again
     * and, if still missing, the prompt is shown again.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            LogUtil.i(TAG, "MainModule onActivityResult\t" + "requestCode:" + requestCode + "\t" + "resultCode:" + resultCode);
            if (requestCode == 3) {
                LogUtil.i(TAG, "className:MainModule methodName:onActivityResult\t" + "resultCode:" + resultCode);
                LogUtil.i(TAG, "className:HomeActivity methodName:onActivityResult\t");
                checkUnknownInstallPermission(installAPKFile);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * start install apk
     */
    public void startInstallApk(File file) {
        // Starts the system installer for the file from mCurrentActivity, using
        // INSTALL_REQUEST_CODE.
        LogUtil.i(TAG, "className:HomeActivity methodName:startInstallApk\t");
        mCurrentActivity.startActivityForResult(AppInfosUtil.
                getInstallAppIntent(file), INSTALL_REQUEST_CODE);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Removes the activity listener and unregisters both receivers from the activity they were
        // registered on.
        super.onCatalystInstanceDestroy();
        LogUtil.i(TAG, TAG + " Method onCatalystInstanceDestroy");
        if (mReactContext == null) {
            LogUtil.e(TAG, TAG + " Method onCatalystInstanceDestroy  mReactContext is empty");
        } else {
            mReactContext.removeActivityEventListener(mActivityEventListener);
            if (mReceiverActivity == null) {
                LogUtil.e(TAG, TAG + " Method onCatalystInstanceDestroy currentActivity is null");
            } else {
                LogUtil.i(TAG, TAG + " Method onCatalystInstanceDestroy unregister activity");
                mReceiverActivity.unregisterReceiver(networkChangeReceiver);
                mReceiverActivity.unregisterReceiver(homeRecevier);
                // Cleared so that a second destroy call logs instead of unregistering again.
                mReceiverActivity = null;
            }
        }
    }

    public void showMessage(String msg) {
        ToastUtil.showShort(msg);
    }

    private String getContent(AppUpdateEntity appUpdateEntity) {
        // Builds the dialog body from NoNeedVer and UpdateLog; it reads appUpdateEntity.data
        // without a null check, so callers pass an entity already checked for null data.
        return "\u7248\u672c\u53f7\uff1a" + appUpdateEntity.data.NoNeedVer + "\n\u66f4\u65b0\u5185\u5bb9\uff1a\n" + appUpdateEntity.data.UpdateLog;
    }


    /**
     * Compares the stored LatestVer with the installed version code and shows the update dialog
     * again when the server version is still higher; parse errors are caught and logged.
     */
    private void weatherCancelInstall() {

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


}
