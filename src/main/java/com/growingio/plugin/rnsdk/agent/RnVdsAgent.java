/*
 * Feeds React Native view events into the analytics agent's auto-tracking: new child views get
 * their React attributes set up, clicks go to the click tracker, page changes are named on the
 * current Activity or Fragment and saved, and touch-down events are resolved to the React view
 * under the finger. handleTouchEvent reads each JSTouchDispatcher's private mRootViewGroup by
 * reflection and caches it in a weak map, so later touches skip the reflection. The view found on
 * touch-down is handed to GrowingIOModule.setOnTouchView.
 */
package com.growingio.plugin.rnsdk.agent;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.JSTouchDispatcher;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.growingio.android.sdk.autoburry.AutoBuryAppState;
import com.growingio.android.sdk.autoburry.AutoBuryMessageProcessor;
import com.growingio.android.sdk.autoburry.AutoBuryObservableInitialize;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GConfig;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.utils.ClassExistHelper;
import com.growingio.android.sdk.utils.LogUtil;
import com.growingio.plugin.rnsdk.rnPackge.GrowingIOModule;
import com.growingio.plugin.rnsdk.util.TouchTargetHelper;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

public class RnVdsAgent {
    private static final String TAG = "GIORN.RnVdsAgent";
    private static final String FILE_PREF = "file:///";
    /**
     * Keys are held weakly, so an entry disappears once its dispatcher is garbage collected; a
     * failed or null lookup leaves nothing usable cached, so it is retried on the next touch-down.
     */
    private static final WeakHashMap<JSTouchDispatcher, ViewGroup> jsTouchDispatcherViewGroupWeakHashMap = new WeakHashMap<>();

    /**
     * Only the child is used; the instance, parent and index arguments are ignored.
     */
    public static void addView(Object instance, ViewGroup viewGroup, View child, int i) {
        GrowingIOModule.initReactViewAttrs(child);
    }

    public static void clickOnRNView(View view) {
        VdsAgent.clickOn(view);
    }

    public static void changeRNPage(String pageName) {
        AutoBuryAppState appState = AutoBuryObservableInitialize.autoBuryAppState();
        // Does nothing while hooking is disabled or before the app-state tracker exists.
        if (!GConfig.sCanHook || appState == null) {
            return;
        }

        Object contextView = appState.getCurrentPage();
        if (contextView == null) {
            return;
        }

        // The name is attached to whichever page type the current page is, tested in this order; a
        // page of any other type gets no name, but the React Native page is still saved below.
        if (contextView instanceof Activity) {
            Activity activity = (Activity) contextView;
            GrowingIO.getInstance().setPageName(activity, pageName);
        } else if (Build.VERSION.SDK_INT >= 11 && contextView instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) contextView;
            GrowingIO.getInstance().setPageName(fragment, pageName);
        } else if (ClassExistHelper.instanceOfAndroidXFragment(contextView)) {
            androidx.fragment.app.Fragment supportV4Fragment = (androidx.fragment.app.Fragment) contextView;
            GrowingIO.getInstance().setPageNameX(supportV4Fragment, pageName);
        } else if (ClassExistHelper.instanceOfSupportFragment(contextView)) {
            android.support.v4.app.Fragment supportV4Fragment = (android.support.v4.app.Fragment) contextView;
            GrowingIO.getInstance().setPageName(supportV4Fragment, pageName);
        }

        // The name, even an empty one, has already been passed to setPageName above; only the
        // saved value falls back to the tracker's stored page name, e.g. pageName "" is replaced
        // by appState.getPageName() and saved only if that is non-empty.
        if (TextUtils.isEmpty(pageName)) {
            Log.e(TAG, "无法检测到当前ReactNative页面名称");
            pageName = appState.getPageName();
        } else {
            LogUtil.d(TAG, "pageName", pageName);
        }

        if (!TextUtils.isEmpty(pageName)) {
            AutoBuryMessageProcessor autoBuryMessageProcessor = AutoBuryObservableInitialize.autoBuryMessageProcessor();
            autoBuryMessageProcessor.saveRNPage(pageName);
        }
    }

    /**
     * Only ACTION_DOWN is tracked, so one touch gesture yields at most one target view.
     */
    public static void handleTouchEvent(Object jsTouchDispatcherObject, MotionEvent ev, EventDispatcher mEventDispatcher) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        ViewGroup viewGroup = jsTouchDispatcherViewGroupWeakHashMap.get(jsTouchDispatcherObject);
        // On a cache miss the root view is read from the dispatcher's private field
        // "mRootViewGroup"; if the field is absent or unreadable the error is logged and this
        // touch is not tracked.
        if (viewGroup == null && jsTouchDispatcherObject instanceof JSTouchDispatcher) {
            JSTouchDispatcher jsTouchDispatcher = (JSTouchDispatcher) jsTouchDispatcherObject;
            try {
                Field rootViewGroup = jsTouchDispatcher.getClass().getDeclaredField("mRootViewGroup");
                rootViewGroup.setAccessible(true);
                viewGroup = (ViewGroup) rootViewGroup.get(jsTouchDispatcher);
                jsTouchDispatcherViewGroupWeakHashMap.put(jsTouchDispatcher, viewGroup);
            } catch (Exception e) {
                com.growingio.plugin.rnsdk.util.LogUtil.e(TAG, "get mRootViewGroup error: ", e);
            }
        }
        if (viewGroup != null) {
            float x = ev.getX();
            float y = ev.getY();
            // The event's x and y are passed as a two-element array, the form
            // TouchTargetHelper.findTouchTargetView takes.
            float[] targetCoords = new float[]{x, y};
            View targetView = TouchTargetHelper.findTouchTargetView(targetCoords, viewGroup);
            if (targetView != null) {
                Log.d(TAG, "handleTouchEvent: isClickable  " + targetView.isClickable() + "   " + targetView.getClass().getName());
            }
            if (targetView != null) {
                // The deepest hit view is swapped for its nearest React ancestor when one is
                // found; otherwise the hit view itself is kept.
                View reactTargetView = TouchTargetHelper.findClosestReactAncestor(targetView);
                if (reactTargetView != null) {
                    targetView = reactTargetView;
                }
            }
            if (targetView != null) {
                GrowingIOModule.setOnTouchView(targetView);
            }
        }
    }
}
