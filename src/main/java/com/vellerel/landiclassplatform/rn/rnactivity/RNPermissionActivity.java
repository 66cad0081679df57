/*
 * Sends the user either through a permissions flow or straight into the main container screen, and
 * sets up the session on the way in. onCreate runs the check once. When permissions are lacking, a
 * full-screen notice popup may come first, until the user has tapped through it once, as recorded
 * in the profile manager. After that the permissions activity is started for a result. The direct
 * path and a successful result both end in startRNContainerActivity, which starts the usage
 * countdown and, for a logged-in user, tags crash reports and copies stored cookies into the HTTP
 * client before launching the container and finishing.
 */
package com.vellerel.landiclassplatform.rn.rnactivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.PermissionsActivity;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.flutter.util.CookieUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogFileFactory;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.PersistentCookieStore;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;

public class RNPermissionActivity extends AppCompatActivity {
    private final static String TAG = "RNPermissionActivity";
    private UserProfileManger mManger;
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;
    /**
     * Kept in a field so onDestroy can dismiss it if the activity is destroyed while the popup is
     * still showing.
     */
    private PopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG,"Method onCreate");
        setContentView(R.layout.activity_rnpermission);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Must be assigned before detectPermission runs, because the permission-flow and
        // container-launch paths both read it.
        mManger = UserProfileManger.getInstance();
        //权限检测
        detectPermission();
    }
    //权限检测
    private void detectPermission(){
        LogUtil.i(TAG,"Method detectPermission");
        PermissionsActivity.PermissionsChecker mPermissionsChecker = new PermissionsActivity.PermissionsChecker(this);
        // On API 23+, except for the one excluded brand, the checker's answer is final: any
        // lacking permission sends the user to the permission flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Build.BRAND.equals("Meizu")) {
            // 缺少权限时, 进入权限配置页面
            if (mPermissionsChecker.lacksPermissions(PermissionsActivity.permissions)) {
                LogUtil.i(TAG, "[登录]进入到权限界面");
                jumpToPermissionActivity();
            } else {
                autoLogin();
            }

        } else {
            // On this path a reported lack is not final. If the camera and microphone probes both
            // pass, login proceeds anyway; the permission flow starts only when a probe fails.
            if (mPermissionsChecker.lacksPermissions(PermissionsActivity.permissions)) {
                LogUtil.i(TAG, "缺少权限");
                if (PermissionsActivity.checkCamera() && PermissionsActivity.checkMicrophone()) {
                    LogUtil.i(TAG, "相机和麦克风权限可以用了");
                    autoLogin();
                } else {
                    LogUtil.i(TAG, "[登录]进入到权限界面");
                    jumpToPermissionActivity();
                }
            } else {
                LogUtil.i(TAG, "权限给了，直接登录进去");
                autoLogin();
            }
        }



    }
    private void jumpToPermissionActivity(){
        LogUtil.i(TAG, "jumpToPermissionActivity" + "	mManger.getIsFirstPermissionNotice():" + mManger.getIsFirstPermissionNotice());
        // The flag stays false until the user taps the popup's next button. Later visits then skip
        // the popup and open the permissions activity directly.
        if (mManger.getIsFirstPermissionNotice()) {
            startPermissionActivity();
        }else{
            LogUtil.i(TAG,"Method jumpToPermissionActivity show Permission Dialog");
            // Posting to the layout delays the popup until the view is attached; a PopupWindow
            // shown during onCreate has no window token to attach to.
            findViewById(R.id.constraint_layout).post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG,"Method jumpToPermissionActivity run");
                    popupWindow = new PopupWindow(RNPermissionActivity.this);
                    View view = LayoutInflater.from(RNPermissionActivity.this).inflate(R.layout.window_permission, null);
                    popupWindow.setContentView(view);
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    // ARGB black at half alpha, which dims the screen behind the full-size popup.
                    ColorDrawable dw = new ColorDrawable(0x80000000);
                    popupWindow.setBackgroundDrawable(dw);
                    // Not focusable, so key events such as back go to the activity rather than
                    // closing the popup.
                    popupWindow.setFocusable(false);
                    view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            popupWindow.dismiss();
                            // The flag is saved before leaving, so the notice is shown at most
                            // once across launches.
                            RNPermissionActivity.this.mManger.setIsFirstPermissionNotice(true);
                            LogUtil.i(TAG,"Method  jumpToPermissionActivity onClick");
                            startPermissionActivity();
                        }
                    });
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LogUtil.i(TAG,"Method jumpToPermissionActivity onDismiss");
                        }
                    });
                    View rootView=getWindow().getDecorView();
                    PopupWindow window = popupWindow;
                    window.showAtLocation(rootView, Gravity.CENTER,0,0);
                    VdsAgent.showAtLocation(window, rootView, Gravity.CENTER,0,0);
                }
            });
        }
    }
    private void startPermissionActivity() {
        LogUtil.i(TAG, "Method startPermissionActivity");
        Intent intent = new Intent(RNPermissionActivity.this, PermissionsActivity.class);
        // Request code 0 is not checked later; onActivityResult acts only on resultCode.
        ActivityCompat.startActivityForResult(this, intent, 0, null);
    }
    private void autoLogin() {
        LogUtil.i(TAG,"onCreate\t" + "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M:" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
        startRNContainerActivity();
    }
    private void startApplicationUseCountDown() {
        int eyeProtectionTime = mManger.getEyeProtectionTime();
        LogUtil.i(TAG,"className:RNPermissionActivity methodName:startApplicationUseCountDown"+"	eyeProtectionTime:"+eyeProtectionTime);
        // The duration is the stored count times the per-minute unit. For example, a stored
        // eye-protection time of 30 gives 30 × timeForMinute.
        CountDownTimerManger.getInstance().start(CountDownTimerManger.timeForMinute * eyeProtectionTime);
    }
    private void setCrashBuglyId(){
        CrashReport.setUserId(LogFileFactory.getId());
    }

    //同步cookie
    private boolean syncCookie(){
        AsyncHttpClientUtil.init(this);
        List<String> cookieArrayList = UserProfileManger.getInstance().getSetCookieArrayList();
        if (cookieArrayList == null || cookieArrayList.size()==0){
            LogUtil.i(TAG, "syncCookie" + "	cookie arraylist is empty");
            return false;
        }
        ArrayList<BasicClientCookie>clientCookies = new ArrayList<>();
        for (String cookieValue:cookieArrayList) {
            try {
                BasicClientCookie basicClientCookie = CookieUtil.parseRawCookie(cookieValue);
                clientCookies.add(basicClientCookie);
            }catch (Exception e){
                LogUtil.e(TAG,"analysisLoginData :"+ LogUtil.getStackTraceString(e));
                e.printStackTrace();
                return false;
            }
        }
        String url = ApisInterface.ApiBaseUrlConfig.getBaseUrl().ROOT;
        LogUtil.i(TAG,"syncCookie"+"	url:"+url);
        for (BasicClientCookie basicClientCookie:clientCookies) {
            String domain = basicClientCookie.getDomain();
            LogUtil.i(TAG,"analysisLoginData"+"	domain:"+domain);
            // Plain substring match of the cookie domain against the base URL string; a cookie
            // with no domain is skipped.
            if (!TextUtils.isEmpty(domain) && url.contains(domain)){
                LogUtil.i(TAG,"analysisLoginData"+"	url contains domain");
                PersistentCookieStore cookieStore = CookieStore.getCookieStore(this);
                cookieStore.addCookie(basicClientCookie);
                AsyncHttpClientUtil.client.setCookieStore(cookieStore);
                // Every matching cookie is added.
            }
        }
        return true;
    }

    //进入首页
    public void startRNContainerActivity(){
        LogUtil.i(TAG,"Method startRNContainerActivity"+"	url:"+ApisInterface.ApiBaseUrlConfig.getBaseUrl().ROOT);
        LogUtil.init();
        UserBean userBean = mManger.getUserBean();
        startApplicationUseCountDown();
        // The mobile number is only read for logging.
        String userName = userBean.mobile;
        LogUtil.i(TAG,"startRNContainerActivity"+"	userName:"+userName);
        if (!UserProfileManger.getInstance().getLogined()) {
            LogUtil.i(TAG,"startRNContainerActivity"+"	user name is null");
            startActivity(new Intent(this, RNContainerActivity.class));
        }else {
            setCrashBuglyId();
            this.syncCookie();
            startActivity(new Intent(this, RNContainerActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the popup from staying attached to the decor view of a destroyed
        // activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    //权限申请结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult" + "	requestCode:" + requestCode + "	resultCode:" + resultCode);
        // Zero is RESULT_CANCELED, which is also what arrives when the permissions activity closes
        // without setting a result. In that case the user is told and this screen closes.
        if (resultCode == 0) {
            Toast toast = Toast.makeText(RNPermissionActivity.this, "没有获取权限", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            LogUtil.i(TAG, "[登录]没有获取到权限");
            finish();
        }else {
            // The client and log are initialised here before the container path, which calls
            // LogUtil.init once more itself.
            AsyncHttpClientUtil.init(this);
            LogUtil.i(TAG, "[登录]已经获取到权限");
            LogUtil.init();
            startRNContainerActivity();
        }
    }
}
