/*
 * Gives React Native JavaScript cache and phone actions under the name "MineModule". clearCache
 * deletes everything below the download directory, resets PDF and download-progress state, posts a
 * CancelDownloadEvent, then answers the callback with "success" and emits "JSClearCacheSuccess".
 * cacheSize returns the formatted size of that same directory, and call hands a number to
 * PhoneUtil.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.rn.rnevent.CancelDownloadEvent;
import com.vellerel.landiclassplatform.flutter.util.FileSizeUtil;
import com.vellerel.landiclassplatform.rn.util.PhoneUtil;
import com.vellerel.landiclassplatform.utils.PDFHelperManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MineModule extends ReactContextBaseJavaModule {


	private static final String TAG = "MineModule";
	private ReactApplicationContext mReactContext;

	public MineModule(ReactApplicationContext reactContext) {
		super(reactContext);
		mReactContext = reactContext;
	}


	@Override
	public String getName() {
		return TAG;
	}

	/**
	 * clear cache in the download directory
	 */
	@ReactMethod
	public void clearCache(Callback callback) {

		LogUtil.i(TAG, "Method clearCache");
		File pathFile = new File(DirectoryConfig.DIR_DOWNLOAD);
		// A missing directory is skipped, but the in-memory state below is still cleared and
		// success is still reported.
		if (pathFile != null && pathFile.exists()) {
			deleteDir(pathFile);
		}
		PDFHelperManager.clear();
		UserProfileManger.getInstance().clearDownloadProgress();
		// Posted on the default EventBus so subscribers can stop downloads that would otherwise
		// write into the directory just cleared.
		EventBus.getDefault().post(new CancelDownloadEvent());

		WritableMap params = Arguments.createMap();

		// The callback always receives "success", whatever deleteDir returned.
		callback.invoke("success");
		sendEvent(mReactContext,"JSClearCacheSuccess", params);
	}

	private void sendEvent(ReactContext reactContext,
						   String eventName,
						   @Nullable WritableMap params) {
		LogUtil.i(TAG, "Method sendEvent");
		// Emits through RCTDeviceEventEmitter, so JavaScript listens with DeviceEventEmitter under
		// the event name; params here is an empty map.
		reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit(eventName, params);
	}

	/**
	 * delete file or directory recursively, keeping the "download" directory itself
	 */
	private boolean deleteDir(File dir) {
		// Deletes children depth-first, then the directory itself unless it is named "download",
		// at any depth; e.g. download/a.pdf and download/sub/b.pdf removes both files and sub but
		// keeps download. It returns true only if every deletion attempted succeeded.
		boolean ret = false;
		boolean allDeleted = true;
		LogUtil.i(TAG, "Method deleteDir");
		if (dir == null) {
			LogUtil.e(TAG, "Method deleteDir dir is null");
		} else {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						allDeleted = false;
					}
				}
			}
			if (!TextUtils.isEmpty(dir.getName()) && dir.getName().equals("download")) {
				ret = allDeleted;
			} else {
				ret = dir.delete() && allDeleted;
			}
		}
		return ret;
	}

	@ReactMethod
	public void cacheSize(Callback callback) {
		// Reads the same directory clearCache empties, so calling it after clearCache gives the
		// size of whatever was left behind.
		String size = FileSizeUtil.getAutoFileOrFilesSize(DirectoryConfig.DIR_DOWNLOAD);
		callback.invoke(size);
	}

	@ReactMethod
	public void call(String number) {
		LogUtil.i(TAG, "call" + "\t" + "number:" + number);
		// The number is passed through as received from JavaScript.
		PhoneUtil.callPhoneDial(mReactContext,number);
	}

}
