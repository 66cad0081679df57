/*
 * Lets React Native JavaScript ask for a screen orientation under the name
 * "NativeOrientationModule". Nothing happens unless both the React context and a current activity
 * exist; type 1 posts a NativeOrientationEvent on the default EventBus for a subscriber to act on,
 * and every other value, including 0, changes nothing.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.vellerel.landiclassplatform.rn.rnevent.NativeOrientationEvent;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

public class NativeOrientationModule extends ReactContextBaseJavaModule {

	private static final String TAG = "NativeOrientationModule";
	private ReactApplicationContext mReactContext;

	public NativeOrientationModule(ReactApplicationContext reactContext) {
		super(reactContext);
		mReactContext = reactContext;
	}

	@Override
	public String getName() {
		return TAG;

	}

	@ReactMethod
	public void setOrientation(int type) {
		LogUtil.i(TAG, TAG + " setOrientation" + "\t" + "type:" + type);
		// The current-activity check only decides whether to continue; the activity itself is
		// never used, since the change is left to the event's subscriber.
		if (mReactContext == null) {
			LogUtil.e(TAG, TAG + " Method setOrientation mReactContext is null");
		} else {
			Activity currentActivity = mReactContext.getCurrentActivity();
			if (currentActivity == null) {
				LogUtil.e(TAG, TAG + " Method setOrientation currentActivity is null");
			} else {
				switch (type) {
					case 0://portrait
						break;
					case 1:// landscape
						EventBus.getDefault().post(new NativeOrientationEvent());
						break;
				}
			}
		}

	}

}
