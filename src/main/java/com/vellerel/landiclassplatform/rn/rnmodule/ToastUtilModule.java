/*
 * Lets React Native JavaScript show a toast under the name "ToastUtilModule" by posting an
 * RNToastEvent with the text on the default EventBus from the current activity's UI thread. When
 * there is no current activity the request is logged and dropped.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.vellerel.landiclassplatform.rn.rnevent.RNToastEvent;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

public class ToastUtilModule extends ReactContextBaseJavaModule {

	private static final String TAG = "ToastUtilModule";
	private ReactApplicationContext mReactContext;

	public ToastUtilModule(ReactApplicationContext reactContext) {
		super(reactContext);
		mReactContext = reactContext;
	}

	@Override
	public String getName() {
		return TAG;
	}


	@ReactMethod
	public void showToast(final String content) {
		LogUtil.i(TAG, TAG + " showToast" + "\t" + "content:" + content);

		Activity currentActivity = mReactContext.getCurrentActivity();
		if (currentActivity == null) {
			LogUtil.e(TAG, TAG + " Method showToast currentActivity is null");
		} else {
			// Posting from the UI thread means a subscriber that handles the event on the posting
			// thread can show the toast directly.
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					EventBus.getDefault().post(new RNToastEvent(content));
				}
			});
		}

	}

}
