/*
 * Reacts to Flutter notices that a page was entered or left. The route and isIn fields of the
 * custom object choose an orientation and a fullscreen state. These are applied to the
 * application's current activity rather than to the context passed in.
 */
package com.vellerel.landiclassplatform.flutter.deal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.flutter.FlutterMethodCall;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class FlutterMethodCallInAndOutViewDeal extends FlutterMethodCallCommonDeal implements FlutterMethodCallDeal {

    private static final String TAG = "FlutterMethodCallInAndO";

    @Override
    public void deal(FlutterMethodCall flutterCall, Context context) {
        MethodCall call = flutterCall.mMethodCall;
        Object jsonObj = call.arguments;

        // Arguments that are not a string are ignored.
        if (jsonObj instanceof String) {
            String jsonStr = (String) jsonObj;
            Map<String, Object> custom = this.getFlutterCustomMap(jsonStr);
            if (custom == null) {
                return;
            }

            String route = (String) custom.get("route");
            // Gson reads JSON true or false as a Boolean, which is unboxed here.
            boolean isIn = (boolean) custom.get("isIn");
            String type = (String) custom.get("type");

            this.checkOrientation(route, isIn, type);
        }
    }

    private void checkOrientation(String route, boolean isIn, String type) {
        // Only two routes react. For example, "/dyPlayerView" with isIn true gives sensor
        // landscape and fullscreen, and with isIn false gives fixed portrait and a visible status
        // bar. Other routes change nothing.
        switch (route) {
            case "/homePage":
                // Only entering the home page restores the status bar; leaving it does nothing.
                if (isIn) { // 进入
                    hideStatusBar(false);
                }
                break;
            case "/dyPlayerView":
                if (isIn) { // 进入
                    MyApplication.getInstance().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    hideStatusBar(true);
                } else {
                    MyApplication.getInstance().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    hideStatusBar(false);
                }
                break;
            default:
                break;
        }
    }

    // Flutter 页面加入右上角的返回按钮一起的状态栏需要处理的
    public void hideStatusBar(boolean isHide) {
        LogUtil.i(TAG, "className:FlutterMethodCallInAndOutViewDeal methodName:hideStatusBar" + "\t" + "shouldHideStatusBar:" + isHide);
        Activity activity = MyApplication.getInstance().getCurrentActivity();
        // The window flags are changed through runOnUiThread, which runs at once when already on
        // the UI thread and otherwise posts the change to it.
        activity.runOnUiThread(() -> {
            if (isHide) {
                // Each branch sets one flag and clears the opposite one, so the two flags never
                // apply together.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }
}
