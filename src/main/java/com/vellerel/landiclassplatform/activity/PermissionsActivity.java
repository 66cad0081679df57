/*
 * Shows a transparent screen that checks the five runtime permissions in permissions. It finishes
 * with RESULT_OK once all are granted, or with RESULT_CANCELED when the user picks exit in the
 * help dialog. onResume drives the flow: PermissionsChecker reads the current grant state, missing
 * permissions are requested through ActivityCompat, and onRequestPermissionsResult either finishes
 * or shows the help dialog. The dialog's settings button opens the app details screen and sets
 * isTurnToSetting, so every later onResume rechecks instead of asking again. The static
 * checkCamera and checkMicrophone probe hardware by opening a device and releasing it.
 */
package com.vellerel.landiclassplatform.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 权限检测页
 */
public class PermissionsActivity extends BaseActivity {

    private RelativeLayout mRelativeLayout;
    /**
     * Same code is passed to every request and compared in onRequestPermissionsResult; a result
     * with any other code is handled as a denial.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限管理页面的参数
    private static final String PACKAGE_URL_SCHEME = "package:"; //设置界面的参数
    private PermissionsChecker mChecker; // 权限检测器
    /**
     * Starts true in onCreate and is cleared after a denial, so an onResume that follows the
     * system prompt does not send a second request while the help dialog is up.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测, 防止和系统提示框重叠
    /**
     * Public and static so other code can reuse the list; lacksPermissions reports true if any
     * single entry is denied, so order does not matter.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    }; // 所需的全部权限
    /**
     * Only ever set to true, in startAppSettings, so after one visit to settings each resume
     * rechecks and either finishes or shows the dialog again.
     */
    private boolean isTurnToSetting = false;//是否已经进入设置权限界面
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; pads keep whatever orientation they have.
        if (!MyApplication.getInstance().isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The content is an empty transparent layout; the screen exists only to host the
        // permission prompts and dialog.
        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(mRelativeLayout);
        // Full-screen, non-focusable popup built from window_permission; its next button dismisses
        // it and then requests all permissions with the shared request code, so the answer arrives
        // in onRequestPermissionsResult.
        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(PermissionsActivity.this).inflate(R.layout.window_permission, null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable colorDrawable = new ColorDrawable(0x80000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setFocusable(false);
        View viewById = view.findViewById(R.id.tv_next);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ActivityCompat.requestPermissions(PermissionsActivity.this, permissions, PERMISSION_REQUEST_CODE);
            }
        });
        // Both the checker and the flag must be ready here because onResume, which reads them,
        // always runs after onCreate.
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 23 and above, except for the one excluded brand string, the work goes through
        // verifyPermission; the other branch makes the same decisions inline and adds logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.os.Build.BRAND.equals("Meizu")) {
            LogUtil.d("TAG_VELLEREL", "学生的版本号大于23，开始请求权限");
            verifyPermission();
        } else {
            LogUtil.d("TAG_VELLEREL", "学生的版本号小于23并且学生的手机品牌是：" + android.os.Build.BRAND);
            //如果是从设置里面返回来的
            if (isTurnToSetting) {
                LogUtil.d("TAG_VELLEREL", "学生已经进入过了设置权限的界面了");
                if (mChecker.lacksPermissions(permissions)) {
                    showMissingPermissionDialog();
                } else {
                    allPermissionsGranted();
                }
            } else {
                LogUtil.d("TAG_VELLEREL", "学生还没有进入过了设置权限的界面了");
                if (isRequireCheck) {
                    if (mChecker.lacksPermissions(permissions)) {
                        requestPermissions(permissions); // 请求权限
                    } else {
                        allPermissionsGranted(); // 全部权限都已获取
                    }
                }
            }
        }
    }

    /**
     * Before any trip to settings it requests or finishes, but only while isRequireCheck is true.
     * After settings it never requests again and only chooses between finishing and reshowing the
     * dialog.
     */
    private void verifyPermission() {
        if (!isTurnToSetting) {
            if (isRequireCheck) {
                doPermission();
            }
        } else {
            if (mChecker.lacksPermissions(permissions)) {
                showMissingPermissionDialog();
            } else {
                allPermissionsGranted();
            }
        }
    }

    private void doPermission() {
        if (mChecker.lacksPermissions(permissions)) {
            requestPermissions(permissions); // 请求权限
        } else {
            allPermissionsGranted(); // 全部权限都已获取
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // 请求权限兼容低版本
    private void requestPermissions(String... permissions) {
        // Overload taking varargs; ActivityCompat reports the outcome through
        // onRequestPermissionsResult with the same request code.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    // 全部权限均已获取
    private void allPermissionsGranted() {
        // Result is set before finish so the calling screen receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A result with any other request code counts as a denial. An empty grantResults counts as
        // a denial too.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            // The dialog now takes over; with the flag false, a later onResume that has not been
            // to settings does nothing.
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    // 含有全部的权限
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Only an explicit PERMISSION_DENIED fails the check; for {GRANTED, GRANTED, DENIED} the
        // loop returns false at the third entry.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // 显示缺失权限提示
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionsActivity.this);
        builder.create();
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限。\n\n请点击\u201C设置\u201D-\u201C权限\u201D-打开所需权限。\n\n最后点击两次后退按钮，即可返回。");
        // 拒绝，退出应用
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // startAppSettings sets isTurnToSetting before leaving, so the resume on return
                // takes the recheck path.
                startAppSettings();
                dialog.dismiss();
            }
        });
        // Not cancelable, so the user must pick exit or settings; back and outside touches do not
        // dismiss it.
        builder.setCancelable(false);
        builder.show();
    }

    // 启动应用的设置
    private void startAppSettings() {
        isTurnToSetting = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's own package name makes the settings screen open this
        // app's details page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    /**
     * Holds the application context taken from the passed context rather than the activity itself,
     * and checks permissions one at a time.
     */
    public static class PermissionsChecker {
        private final Context mContext;

        public PermissionsChecker(Context mContext) {
            this.mContext = mContext.getApplicationContext();
        }

        /**
         * 判断权限集合
         */
        public boolean lacksPermissions(String... permissions) {
            // Stops at the first denied permission; an empty list returns false.
            for (String permission : permissions) {
                if (lacksPermission(permission)) {
                    return true;
                }
            }
            return false;
        }

        // 判断是否缺少权限
        private boolean lacksPermission(String permission) {
            return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * @return 是否有摄像头
     */
    public static boolean checkCamera() {
        // Opening camera 0 succeeds only if a camera can be opened; any exception leaves camera
        // null and yields false, and a successful open is released before returning true.
        Camera camera = null;
        try {
            //注意方法体是写在try代码块中
            //尝试去获取camera,若可以获取到,则表示该设备带有摄像头
            camera = Camera.open(0);
        } catch (Exception e) {
            //若走了catch代码块,则表示该设备没有摄像头
            LogUtil.e("PermissionsActivity", "checkCamera:" + LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }
        //判断camera对象是否为空
        if (camera == null) {
            //空的camera对象,表示该设备没有摄像头
            return false;
        } else {
            //释放camera
            camera.release();
            return true;
        }
    }

    /**
     * 检查录音权限
     */
    public static boolean checkMicrophone() {
        // Builds a recorder whose buffer size comes from getMinBufferSize with the same rate,
        // channel and format values, then tries to record. Every path releases the recorder. Any
        // exception, from the constructor or startRecording, returns false.
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(1,
                    22050,
                    2,
                    2,
                    AudioRecord.getMinBufferSize(22050, 2, 2)
            );

            audioRecord.startRecording();//开始录音

            //未能进入录音状态，表示无法使用麦克风
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                audioRecord.release();
                return false;
            }

            //正在录音，释放资源
            audioRecord.release();
            return true;
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
    }
}
