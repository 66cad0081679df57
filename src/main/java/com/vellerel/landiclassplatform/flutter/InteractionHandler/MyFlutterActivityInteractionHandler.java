/*
 * Declares the callbacks an activity-hosted Flutter screen forwards to its handler: lifecycle
 * steps, focus, configuration and memory events, activity and permission results, permission
 * rationale answers, touch events and finish. Through MyFlutterComponentInteractionHandler it also
 * receives onFlutterUiDisplayed and is Serializable. Two methods are queries rather than notices:
 * isNeedLoading answers whether a loading indicator is wanted, and provideSplashScreen supplies
 * the splash to show.
 */
package com.vellerel.landiclassplatform.flutter.InteractionHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.android.SplashScreen;

import java.util.List;

// Activity 处理器
public interface MyFlutterActivityInteractionHandler extends MyFlutterComponentInteractionHandler {

    void onCreate(@Nullable Bundle savedInstanceState, Activity activity);

    void onStart(Context context);

    void onResume(Activity activity);

    void onPause();

    void onDestroy(Context context);

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);

    void onTrimMemory(int level);

    void onLowMemory();

    void onRestart(Activity activity);

    void onUserLeaveHint();

    void onContentChanged(Activity activity);

    void finish();

    boolean isNeedLoading();

    SplashScreen provideSplashScreen();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onRationaleAccepted(int requestCode);

    void onRationaleDenied(int requestCode);

    void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

    void onPermissionsDenied(int requestCode, @NonNull List<String> perms);

    /**
     * Receives the activity along with each touch event and returns nothing, so the handler can
     * observe the event but cannot consume it.
     */
    void dispatchTouchEvent(Activity activity, MotionEvent event);

    void replenishEngine();
}
