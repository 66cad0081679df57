/*
 * Runs as an Android service that uploads one zipped log file in the background and reports how
 * the upload ended to a single listener. Code in the same process gets the instance through the
 * binder from onBind. The manager then registers itself as the listener and calls uploadLog.
 * onStartCommand moves the service to the foreground on Android O and later and asks the system to
 * redeliver the intent after a kill. The isUploading flag is the shared state: it is set when an
 * upload begins, cleared by whichever response callback ends it, and read by callers so they do
 * not start a second upload.
 */
package com.vellerel.landiclassplatform.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.UploadUtil;

import java.io.File;

/**
 * 用后台服务来实现日志的按条件上传
 */
public class VellerelService extends Service {
  /**
   * True from the call to postFile until onSuccess, onCancel or onFailed runs. onStart leaves it
   * unchanged.
   */
  private boolean isUploading;

  public boolean isUploading() {
    return isUploading;
  }

  /**
   * There is one listener slot, and setOnUploadListener replaces it. While it is null, the
   * response callbacks only log and clear the flag.
   */
  private VellerelService.OnUploadListener mOnUploadListener;

  public interface OnUploadListener {

    void onUploadFinish();

    void onUploadCancel();

    void onUploadFail();
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
  }

  @Override public ComponentName startForegroundService(Intent service) {
    return super.startForegroundService(service);
  }

  /**
   * On API 26 and later this creates a high-importance channel without a badge and starts the
   * foreground state with notification ID 1. Below O it does nothing, and the service stays an
   * ordinary started service.
   */
  private void androidOForeground() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String              channelId           = "vellerel";
      String              channelName         = "示例课堂";
      int                 importance          = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
          importance);
      notificationChannel.setShowBadge(false);
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(notificationChannel);
      Notification notification =
          new Notification.Builder(getApplicationContext(), channelId).build();
      // Android requires this call after a service is started with startForegroundService, and the
      // notification ID must not be zero.
      startForeground(1, notification);
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return new VellerelService.VellerelBinder();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // This runs on every start command, so each repeated start posts the channel and the
    // foreground notification again.
    androidOForeground();

    // START_NOT_STICKY：被系统kill，之后系统有资源了也不会自动重启。
    // START_STICKY: 被系统Kill后，有资源了，系统就会自动重启Service，并调用onStartCommand()，但传给Service的Intent是null。
    // START_REDELIVER_INTENT：被系统Kill后，有资源了，系统就会自动启动Service，并调用onStartCommand()，且Intent不变。
    return Service.START_REDELIVER_INTENT;
  }

  /**
   * Usable only within the same process, because VelleRelServiceConnection casts the binder to this
   * class.
   */
  public class VellerelBinder extends Binder {
    public VellerelService getService() {
      return VellerelService.this;
    }
  }

  public void uploadLog(File zipFile) {
    // The flag is set once the file is there. Only the response callbacks below clear it, each
    // after notifying the listener.
    if (zipFile == null || !zipFile.exists()) {
      return;
    }
    isUploading = true;
    UploadUtil.postFile(zipFile, new AsyncHttpClientUtil.RestResponseHandler() {
      // The listener hears only about outcomes that end the upload. The start event is just
      // logged.
      @Override public void onStart() {
        Log.i("VellerelService", "onStart");
      }

      @Override public void onSuccess(BaseEntity successEntity) {
        Log.i("VellerelService", "onSuccess");
        if (mOnUploadListener != null) {
          mOnUploadListener.onUploadFinish();
        }
        isUploading = false;
      }

      @Override public void onCancel() {
        Log.i("VellerelService", "onCancel");
        if (mOnUploadListener != null) {
          mOnUploadListener.onUploadCancel();
        }
        isUploading = false;
      }

      @Override public void onFailed(BaseEntity error) {
        Log.i("VellerelService", "onFailed");
        if (mOnUploadListener != null) {
          mOnUploadListener.onUploadFail();
        }
        isUploading = false;
      }
    });
  }

  public void setOnUploadListener(VellerelService.OnUploadListener onUploadListener) {
    this.mOnUploadListener = onUploadListener;
  }
}
