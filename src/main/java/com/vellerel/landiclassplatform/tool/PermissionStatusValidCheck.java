/*
 * Checks and requests runtime permissions for three groups (storage, camera plus audio recording,
 * audio recording alone) through EasyPermissions, and reports outcomes to one shared
 * OnPermissionResult listener. Each request method first checks the grant. If the permission is
 * missing, it asks again only when TimeUtil.isTwoDaysLater accepts the timestamp stored under that
 * group's SharedPreferences key, and it saves the current time just before asking. A listener
 * waiting on a shown request is answered only when the caller passes the system result into
 * onPermissionsGranted or onPermissionsDenied with the same request code. A storage denial instead
 * opens a dialog that can jump to the app's settings page.
 */
package com.vellerel.landiclassplatform.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.SharedPreferencesUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PermissionStatusValidCheck {

    private static final String TAG = "PermissionStatusValidCh";

    /**
     * Request codes are compared with == in the result callbacks, not tested as bit flags. Codes 2
     * and 3 are handled together in both callbacks.
     */
    public static final int PERMISSION_RESULT_CODE_LOCAL_STORAGE = 0b1;//手机本地存储权限
    public static final int PERMISSION_RESULT_CODE_CAMERA_AUDIO = 0b10;//摄像头和录音权限
    public static final int PERMISSION_RESULT_CODE_AUDIO_RECORD = 0b11;//录音权限
    public static String[] PERMISSIONS_LOCAL_STORAGE={Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Index 1 (RECORD_AUDIO) is used on its own for the audio-only check and request, so the order
     * of this array matters.
     */
    public static String[] PERMISSIONS_CAMERA_AUDIO={Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** Package name scheme used to start the app settings page */
    private static final String PACKAGE_URL_SCHEME = "package:";
    //静态内部类单例
    private PermissionStatusValidCheck() {
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, which creates the
     * single instance once.
     */
    private static final class Singleton {
        private static final PermissionStatusValidCheck instance = new PermissionStatusValidCheck();
    }

    public static PermissionStatusValidCheck getInstance(){
        return Singleton.instance;
    }

    /**
     * Singleton state: each camera/audio or audio request replaces it, and requestLocalStorage
     * leaves it untouched. It is never cleared, so later results reach the last listener set.
     */
    public OnPermissionResult mOnPermissionResult;
    //是否拥有本地存储权限
    public boolean isLocalStoragePermissionGain() {
        // Uses the application context, so it can be called without an Activity.
        return EasyPermissions.hasPermissions(MyApplication.getInstance(), PERMISSIONS_LOCAL_STORAGE);
    }

    //是否拥有摄像头和录音权限
    public boolean isCameraAndAudioPermissionGain() {
        return EasyPermissions.hasPermissions(MyApplication.getInstance(), PERMISSIONS_CAMERA_AUDIO);
    }

    //是否拥有录音权限
    public boolean isAudioRecordPermissionGain() {
        return EasyPermissions.hasPermissions(MyApplication.getInstance(), PERMISSIONS_CAMERA_AUDIO[1]);
    }

    //获取本地存储权限
    public void requestLocalStorage(Activity activity){
        // A null activity means no check and no request.
        if (activity==null){
            return;
        }
        boolean hasLocalStoragePermission=EasyPermissions.hasPermissions(activity, PERMISSIONS_LOCAL_STORAGE);
        LogUtil.i(TAG,"className:PermissionStatusValidCheck methodName:requestLocalStorage\thasLocalStoragePermission:"+hasLocalStoragePermission);
        if (!hasLocalStoragePermission) {
            //两天之内不再申请
            long time=SharedPreferencesUtil.getLong("key_permission_local_storage");
            // The timestamp is written before the prompt appears, so a prompt the user dismisses
            // still blocks another one until the window passes.
            if (TimeUtil.isTwoDaysLater(time)){
                SharedPreferencesUtil.putLong("key_permission_local_storage",System.currentTimeMillis());
                // Storage requests never touch the listener. A throttled storage request does
                // nothing at all.
                requestSpecificPermission(activity, PERMISSION_RESULT_CODE_LOCAL_STORAGE,  activity.getString(R.string.string_permission_whether_to_allow_access_to_the_file, AppInfosUtil.getAppName()), PERMISSIONS_LOCAL_STORAGE);
            }
        }
    }

    //获取摄像头和录音权限
    public void requestCameraAndAudioPermission(Activity activity,OnPermissionResult onPermissionResult){
        // The listener is stored before the check so a later onPermissionsGranted or
        // onPermissionsDenied with code 2 can answer it.
        mOnPermissionResult=onPermissionResult;
        boolean hasCameraAudioPermission=EasyPermissions.hasPermissions(activity, PERMISSIONS_CAMERA_AUDIO);
        LogUtil.i(TAG,"className:PermissionStatusValidCheck methodName:requestLocalStorage\thasCameraAudioPermission:"+hasCameraAudioPermission);
        if (hasCameraAudioPermission) {
            if (mOnPermissionResult != null) {
                mOnPermissionResult.onResult(true);
            }
        }else{
            //两天之内不再申请
            long time=SharedPreferencesUtil.getLong("key_permission_camera_audio");
            if (TimeUtil.isTwoDaysLater(time)){
                SharedPreferencesUtil.putLong("key_permission_camera_audio",System.currentTimeMillis());
                requestSpecificPermission(activity, PERMISSION_RESULT_CODE_CAMERA_AUDIO, activity.getString(R.string.string_permission_to_allow_take_photographs_and_video_recording,AppInfosUtil.getAppName()), PERMISSIONS_CAMERA_AUDIO);
            }else {
                // A throttled request reports false at once without asking. The caller cannot tell
                // this apart from a real denial.
                if (mOnPermissionResult != null) {
                    mOnPermissionResult.onResult(false);
                }
            }
        }
    }

    //获取录音权限
    public void requestAudioRecordPermission(Activity activity,OnPermissionResult onPermissionResult){
        mOnPermissionResult=onPermissionResult;
        // Checks RECORD_AUDIO only, so it can succeed while CAMERA is still denied.
        boolean hasAudioRecordPermission=EasyPermissions.hasPermissions(activity, PERMISSIONS_CAMERA_AUDIO[1]);
        LogUtil.i(TAG,"className:PermissionStatusValidCheck methodName:requestAudioRecordPermission\thasAudioRecordPermission:"+hasAudioRecordPermission);
        if (hasAudioRecordPermission) {
            if (mOnPermissionResult != null) {
                mOnPermissionResult.onResult(true);
            }
        } else {
            //两天之内不再申请
            long time=SharedPreferencesUtil.getLong("key_permission_audio_record");
            if (TimeUtil.isTwoDaysLater(time)){
                SharedPreferencesUtil.putLong("key_permission_audio_record",System.currentTimeMillis());
                // Passes the single permission through the varargs parameter under request code 3.
                requestSpecificPermission(activity, PERMISSION_RESULT_CODE_AUDIO_RECORD, activity.getString(R.string.string_permission_whether_to_allow_audio_recording, AppInfosUtil.getAppName()), PERMISSIONS_CAMERA_AUDIO[1]);
            }else {
                if (mOnPermissionResult != null) {
                    mOnPermissionResult.onResult(false);
                }
            }
        }
    }

    public void requestSpecificPermission(Activity activity, int requestCode,String rationale,String... perms){
        // The rationale text and the button labels come from string resources. The result comes
        // back through the host's permission callbacks under requestCode.
        EasyPermissions.requestPermissions(
                new PermissionRequest.Builder(activity, requestCode, perms)
                        .setRationale(rationale)
                        .setPositiveButtonText(activity.getString(R.string.string_permission_allow))
                        .setNegativeButtonText(activity.getString(R.string.string_permission_deny))
                        .build());
    }

    public void onPermissionsGranted(Activity activity,int requestCode, @NonNull List<String> perms) {
        LogUtil.i(TAG,"className:PermissionStatusValidCheck methodName:onPermissionsGranted\trequestCode:"+requestCode+"\tperms:"+perms);
        // A storage grant only logs. An empty list returns before the second log.
        if (requestCode==PermissionStatusValidCheck.PERMISSION_RESULT_CODE_LOCAL_STORAGE) {
            if (perms==null||perms.size()==0){
             return;
            }
            LogUtil.i(TAG,"className:PermissionStatusValidCheck methodName:onPermissionsGranted\trequestCode:"+requestCode+"\tperms:"+perms);
        }
        // Codes 2 and 3 both answer the shared listener with true, whichever of the two requests
        // set it.
        if (requestCode==PermissionStatusValidCheck.PERMISSION_RESULT_CODE_CAMERA_AUDIO||requestCode==PermissionStatusValidCheck.PERMISSION_RESULT_CODE_AUDIO_RECORD){
            if (mOnPermissionResult != null) {
                mOnPermissionResult.onResult(true);
            }
        }
    }

    public void onPermissionsDenied(Activity activity,int requestCode, @NonNull List<String> perms) {
        LogUtil.i(TAG,"className:PermissionStatusValidCheck methodName:onPermissionsDenied\trequestCode:"+requestCode+"\tperms:"+perms);
        // For a storage denial with a non-empty list, the settings dialog is shown in every case.
        // The permanent-denial check below only adds a log line.
        if (requestCode==PermissionStatusValidCheck.PERMISSION_RESULT_CODE_LOCAL_STORAGE) {
            if (perms==null||perms.size()==0){
                return;
            }
            LogUtil.w(TAG,"className:PermissionStatusValidCheck methodName:onPermissionsGranted\trequestCode:"+requestCode+"\tperms:"+perms);
            // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
            if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
                LogUtil.w(TAG,"className:PermissionStatusValidCheck methodName:onPermissionsDenied somePermissionPermanentlyDenied\tperms:"+perms);
            }
            showMissingPermissionDialog(activity,"存储");
        }
        // Codes 2 and 3 answer the shared listener with false.
        if (requestCode==PermissionStatusValidCheck.PERMISSION_RESULT_CODE_CAMERA_AUDIO||requestCode==PermissionStatusValidCheck.PERMISSION_RESULT_CODE_AUDIO_RECORD){
            if (mOnPermissionResult != null) {
                mOnPermissionResult.onResult(false);
            }
        }
    }

    /**
     * Only logs. Neither rationale callback answers the listener.
     */
    public void onRationaleAccepted(Activity activity,int requestCode) {
        LogUtil.i(TAG,"className:PermissionStatusValidCheck methodName:onRationaleAccepted\trequestCode:"+requestCode);
    }

    public void onRationaleDenied(Activity activity,int requestCode) {
        LogUtil.w(TAG,"className:PermissionStatusValidCheck methodName:onRationaleDenied\trequestCode:"+requestCode);
    }

    /**
     * Receives true when the permissions are granted, and false on denial or when the request was
     * throttled.
     */
    public interface OnPermissionResult {
        void onResult(boolean isGain);
    }

    /**
     * 显示提示缺失权限对话框
     */
    public void showMissingPermissionDialog(final Activity activity,String permissionName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.create();
        // 帮助提示语
        builder.setTitle("帮助");
        // An empty name gives a generic message. Otherwise the message names the missing
        // permission.
        if (TextUtils.isEmpty(permissionName)){
            builder.setMessage("当前应用缺少必要权限。\n\n请点击“设置”-“权限”-打开所需权限。\n\n最后点击两次后退按钮，即可返回。");
        }else{
            builder.setMessage("当前应用缺少必要权限。\n\n请点击“设置”-“权限”-打开 "+permissionName+" 权限。\n\n最后点击两次后退按钮，即可返回。");
        }
        // 知道了：关闭对话框
        builder.setNegativeButton("知道了", (dialog, which) -> dialog.dismiss());
        // Opens the app settings before dismissing, using the activity captured when the dialog
        // was built.
        builder.setPositiveButton("去设置", (dialog, which) -> {
            // 跳转到应用设置界面
            startAppSettings(activity);
            dialog.dismiss();
        });
        // 允许取消
        builder.setCancelable(true);
        builder.show();
    }
    /**
     * 启动系统应用设置页面
     */
    private void startAppSettings(Activity activity) {
        // The "package:" URI with this app's package name makes the settings action open this
        // app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + AppInfosUtil.getAppPackageName()));
        activity.startActivity(intent);
    }
}
