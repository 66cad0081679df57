/*
 * Gathers finished log files, zips them and hands the zip to VellerelService for upload, then
 * cleans up according to the result. init must run first: it stores the application, creates the
 * single-thread executor, and below Android O binds and starts the service.
 * getVelleRelServiceConnection then stores the service and registers this object as its upload
 * listener. uploadLogFile scans and zips on the executor, keeps the file lists and the zip in
 * fields, and posts WHAT_UPLOAD to a main-thread handler, which calls uploadLog. Every listener
 * callback deletes the zip, and a successful upload also clears the uploaded logs.
 */
package com.vellerel.landiclassplatform.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.global.threads.ExecutorsHelper;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.ZipUtil;
import com.vellerel.landiclassplatform.utils.log.LogFileFactory;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * 服务管理类
 */
public class VellerelServiceManager implements VellerelService.OnUploadListener {
  private static final String TAG_DEV = "VellerelServiceManager_Dev";

  private static final String TAG = "VellerelServiceManager";

  private static final int WHAT_UPLOAD = 1;

  /**
   * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class initialisation
   * happens only once.
   */
  private static class Singleton {
    private static final VellerelServiceManager INSTANCE = new VellerelServiceManager();
  }

  private VellerelService mVellerelService;

  private Application mApplication;

  /**
   * Holds the files picked for the current zip. Each scan replaces it.
   */
  private ArrayList<File> mFileList;

  /**
   * Holds the files in DIR_LOGS that are still being written. onUploadFinish passes this list when
   * clearing that directory.
   */
  private ArrayList<File> mKeepFileList;

  private ArrayList<File> mAgoraPCMFileList;

  private File mLastModifiedFile;

  /**
   * This field is written on the executor thread and read on the main-thread handler and in the
   * callbacks, hence volatile.
   */
  private volatile File mZipFile;

  /**
   * Because the executor has one thread, scans and post-upload deletions run one at a time in the
   * order they are submitted.
   */
  private ExecutorService mSingleExecutors;

  public void init(Application application) {
    mApplication = application;
    Intent serviceIntent = new Intent(application, VellerelService.class);
    // On O and later nothing is bound or started here. mVellerelService stays null until
    // getVelleRelServiceConnection is called, and until then uploadLogFile does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      LogUtil.i("VellerelServiceManager",
          "className:VellerelServiceManager" + " methodName:init" +
              "\tsplash " + "Activity to start Service");
    } else {
      application.bindService(serviceIntent, new VelleRelServiceConnection(), Context.BIND_AUTO_CREATE);
      application.startService(serviceIntent);
    }

    Log.i(TAG, "init");
    // uploadLogFile and onUploadFinish submit work to this executor, so both need init to have run
    // first.
    mSingleExecutors = ExecutorsHelper.getInstance().createSingleExecutors();
  }

  /**
   * Despite its name, this method sets the service. Passing null clears the reference and leaves
   * the old service's listener in place.
   */
  public void getVelleRelServiceConnection(VellerelService vellerelService) {
    Log.i(TAG, String.valueOf(vellerelService == null));
    mVellerelService = vellerelService;
    if (mVellerelService != null) {
      mVellerelService.setOnUploadListener(this);
    }
  }

  public static VellerelServiceManager getInstance() {
    return VellerelServiceManager.Singleton.INSTANCE;
  }

  /**
   * This handler runs on the main looper, so uploadLog is called on the main thread with whatever
   * zip the latest scan stored.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int what = msg.what;
      switch (what) {
        case WHAT_UPLOAD:
          if (mZipFile != null) {
            mVellerelService.uploadLog(mZipFile);
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * The deletions run on the executor so that they never overlap a scan. If no scan has run yet,
   * mKeepFileList is null and nothing is deleted, not even the zip.
   */
  @Override public void onUploadFinish() {
    mSingleExecutors.execute(new Runnable() {
      @Override
      public void run() {
        LogUtil.e(TAG_DEV, "上传成功，是否有需要保留的日志文件：" + (mKeepFileList != null && !mKeepFileList.isEmpty()));
        if (mKeepFileList != null) {
          try {
            File sourceLogFile = new File(DirectoryConfig.DIR_LOGS);
            // Only DIR_LOGS gets the keep list. DIR_LOGS_TENCENT is cleared without one.
            FileUtil.deleteFileKeepDir(sourceLogFile, mKeepFileList);
            sourceLogFile = new File(DirectoryConfig.DIR_LOGS_TENCENT);
            FileUtil.deleteFileKeepDir(sourceLogFile);
            deleteZipCashFile();
          } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "className:VellerelServiceManager" + " methodName:onUploadFinish"+LogUtil.getStackTraceString(e));
          }

        }
      }
    });
  }

  private void deleteZipCashFile() {
    //删除zip文件
    FileUtil.deleteFileKeepDir(mZipFile);
  }

  /**
   * On cancel or failure, only the zip is removed. The source logs stay in place, so the next
   * uploadLogFile zips them again. This runs on the caller's thread, not on the executor.
   */
  @Override public void onUploadCancel() {
    deleteZipCashFile();
  }

  @Override public void onUploadFail() {
    deleteZipCashFile();
  }

  /**
   * The method needs a logged-in user ID. On the executor, the scan stops when there is no
   * service, when an upload is in progress, or when DIR_LOGS is missing or empty.
   */
  public void uploadLogFile() {
    if (TextUtils.isEmpty(UserProfileManger.getInstance().getId())) {
      LogUtil.e(TAG_DEV, "user does not login " + " ,cancel upload log");
      return;
    }

    mSingleExecutors.execute(new Runnable() {
      @Override
      public void run() {

        LogUtil.i(TAG, "uploadLogFile");
        if (mVellerelService != null) {
          if (mVellerelService.isUploading()) {
            return;
          }
          File sourceLogFile = new File(DirectoryConfig.DIR_LOGS);

          // Each scan creates fresh lists, and onUploadFinish reads the keep list later.
          mFileList = new ArrayList<>();
          mKeepFileList = new ArrayList<>();
          if (sourceLogFile.exists() && sourceLogFile.isDirectory()) {
            File[] files = sourceLogFile.listFiles();
            if (files == null || files.length == 0) {
              return;
            }

            for (int index = 0; index < files.length; index++) {
              File file = files[index];
              String fileName = file.getName();
              if (fileName == null) {
                continue;
              }
              // A file is kept when its name matches one of the log files currently being written
              // or contains the volume-log string. Kept files are neither zipped nor deleted.
              boolean keepFile = keepFile(fileName);
              if (keepFile) {

                /*需要保留，不需要做其他处理*/
                LogUtil.e(TAG_DEV, "保留正在写入日志文件名:====》" + fileName);
                mKeepFileList.add(file);
              } else {

                LogUtil.e(TAG_DEV, "需要上传并删除文件名:====》" + fileName);
                // A file that is not kept joins the zip only in two cases: its name contains
                // TENCENT_SDK and it is a non-empty directory, or its name starts with "vellerel"
                // but not with the volume-log prefix. For example, "vellerel_x.log" is zipped and
                // "other.txt" is only logged.
                if (fileName.contains("TENCENT_SDK") && FileUtil.checkDirectoryIsNotEmpty(file)) {
                  mFileList.add(file);

                }
                if (fileName.startsWith("vellerel")) {
                  LogFileFactory.getInstance().getLogFileName();
                  if (fileName.startsWith(MyApplication.getInstance().getString(R.string.string_vellerel_volume_log))) {
                    continue;
                  }
                  mFileList.add(file);
                  continue;
                }
              }
            }
            if (mFileList == null || mFileList.size() == 0) {
              LogUtil.d(TAG, "当前没有需要上传的日志文件");
              return;
            }
            // Each scan replaces mZipFile. The handler later reads this field rather than a copy
            // of it.
            mZipFile = FileUtil.getActionZipFile();
            if (mZipFile != null) {
              LogUtil.d(TAG, mZipFile.getName());
            }

            try {
              ZipUtil.zipFiles(mFileList, mZipFile);
            } catch (Exception e) {
              LogUtil.e(TAG, "uploadLogFile:" + LogUtil.getStackTraceString(e));
              e.printStackTrace();
              return;
            }
            // This hands the upload to the main thread. If nothing was selected or zipping threw,
            // the method returned before reaching this point.
            mHandler.sendEmptyMessage(WHAT_UPLOAD);
          }
        }
      }
    });
  }

  /**
   * Returns true when the name equals the current agora, app or app-event file name from
   * LogFileNameManager, or contains the volume-log string.
   */
  private boolean keepFile(String fileName) {
    LogFileNameManager logFileNameManager = LogFileNameManager.getInstance();
    String agoraFileName = logFileNameManager.getAgoraFileName();
    String appFileName = logFileNameManager.getAppFileName();
    String appEventFileName = logFileNameManager.getAppEventFileName();
    boolean contains = fileName.contains(MyApplication.getInstance().getString(R.string.string_vellerel_volume_log));
    return TextUtils.equals(fileName,agoraFileName) || TextUtils.equals(appFileName,fileName) || TextUtils.equals(appEventFileName,fileName) || contains;
  }
}
