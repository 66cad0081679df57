/*
 * Hosts the React Native screen "UbaseNative" and reacts to lifecycle callbacks and EventBus
 * events. onContentChanged registers with EventBus and sets gson and profileManger; onResume and
 * restRnStatus depend on those, so it must run first. onDestroy unregisters and releases the
 * force-exit player. The isResume flag splits the first onResume, which only resets the stored
 * force-exit state, from later resumes. Those upload logs and may play a sound when the stored
 * state says the class was force-exited.
 */
package com.vellerel.landiclassplatform.rn.rnactivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.react.ReactActivity;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.dialog.RNEyeProtectionDialog;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.PushWebViewEntity;
import com.vellerel.landiclassplatform.event.EventEyeProtectionFinish;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.rn.ChannelManager;
import com.vellerel.landiclassplatform.flutter.entity.RNForceExitClassEntity;
import com.vellerel.landiclassplatform.rn.rnevent.NativeOrientationEvent;
import com.vellerel.landiclassplatform.rn.rnevent.RNCommonEvent;
import com.vellerel.landiclassplatform.rn.rnevent.RNToastEvent;
import com.vellerel.landiclassplatform.service.VellerelServiceManager;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.MetaUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class RNContainerActivity extends ReactActivity {

    private static final String TAG = "RNContainerActivity";
    /**
     * Created on the first EventEyeProtectionFinish and reused afterwards; onStart may dismiss it.
     */
    private RNEyeProtectionDialog eyeProtectionDialog;

    /**
     * False until the first onResume; after that, each resume takes the upload and force-exit
     * branch.
     */
    private boolean isResume = false;
    /**
     * Released and recreated on each force-exit sound, and released for good in onDestroy.
     */
    private MediaPlayer mediaPlayerForceExitClass;
    private Gson gson;
    private UserProfileManger profileManger;

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must equal the component name registered on the JavaScript side, or nothing renders.
        return "UbaseNative";
    }


    /**
     * Registration is guarded because onContentChanged runs again on each content change, and
     * EventBus refuses a second registration of the same subscriber.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        gson = new Gson();
        profileManger = UserProfileManger.getInstance();
        String umeng_channel = MetaUtil.getAppMetaData(this, "UMENG_CHANNEL");
        // Used here only for logging; an empty or unlisted channel logs 5354.
        int channelId = ChannelManager.getInstance().getChannelId(umeng_channel);
        LogUtil.i(TAG, "onContentChanged\tumeng_channel:" + umeng_channel + "\tchannelId:" + channelId);
        printMemoryStorageSize();
    }

    protected void printMemoryStorageSize() {
        boolean memoryAvailable = FileUtil.externalMemoryAvailable();
        LogUtil.i(TAG, "className:BaseActivity methodName:printMemoryStorageSize"+"\tmemoryAvailable:"+memoryAvailable);
        // Catches any exception so a failing size query only logs and does not break startup.
        try {
            long availableInternalMemorySize = FileUtil.getAvailableInternalMemorySize();
            long totalInternalMemorySize = FileUtil.getTotalInternalMemorySize();
            long availableExternalMemorySize = FileUtil.getAvailableExternalMemorySize();
            long totalExternalMemorySize = FileUtil.getTotalExternalMemorySize();
            long totalMemorySize = FileUtil.getTotalMemorySize(this);
            long availableMemory = FileUtil.getAvailableMemory(this);

            LogUtil.i(TAG, "存储信息-手机内部剩余存储空间:"+FileUtil.formatFileSize(availableInternalMemorySize,false));
            LogUtil.i(TAG, "存储信息-手机内部总的存储空间:"+FileUtil.formatFileSize(totalInternalMemorySize,false));
            LogUtil.i(TAG, "存储信息-SDCARD剩余存储空间:"+FileUtil.formatFileSize(availableExternalMemorySize,false));
            LogUtil.i(TAG, "存储信息-SDCARD总的存储空间:"+FileUtil.formatFileSize(totalExternalMemorySize,false));

            LogUtil.i(TAG, "存储信息-系统总内存:"+FileUtil.formatFileSize(totalMemorySize,false));
            LogUtil.i(TAG, "存储信息-当前可用内存:"+FileUtil.formatFileSize(availableMemory,false));
        } catch (Exception e) {
            LogUtil.e(TAG, "className:RNContainerActivity methodName:printMemoryStorageSize" + "\t" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * EventBus finds this handler by the name onEvent and its parameter type; it locks the screen
     * to landscape.
     */
    public void onEvent(NativeOrientationEvent event) {
        LogUtil.i(TAG, "RNContainerActivity Method onEvent");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void onEvent(final RNToastEvent rnToastEvent) {
        // The event may arrive on a background posting thread, so the toast is moved to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(rnToastEvent.content);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.i(TAG, "className:RNContainerActivity methodName:onWindowFocusChanged"+"\t");
        // Runs on every focus change, gained or lost, and before super.
        getMessageIfAppDied();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reads the saved push message but does not clear it, so each focus change while it is stored
     * posts it again.
     */
    private void getMessageIfAppDied() {
        final String savePushMessage = UserProfileManger.getInstance().getSavePushMessage();
        if (!TextUtils.isEmpty(savePushMessage)) {
            LogUtil.i(TAG, "className:RNContainerActivity methodName:getMessageIfAppDied" + "\t" + "savePushMessage:" + savePushMessage);
            // Created on the UI thread, so the post runs there after a 2000 ms delay.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new RNCommonEvent(savePushMessage));
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "RNContainerActivity onResume"+"\tisResume:"+isResume);
        // Runs on every resume, including the first, before the isResume branch.
        checkJpush();
        if(!isResume){
            isResume = true;
            // The first resume only writes an all-false force-exit state, dropping any stale value
            // from an earlier session.
            restRnStatus();
        }else{
            createLogFileAndUpload();
            uploadVolumeLog();
            RNForceExitClassEntity rnForceExitClassEntity  = profileManger.getRNForceExitClass();

            if(rnForceExitClassEntity == null){
                LogUtil.e(TAG, "RNContainerActivity Method onResume rn force exit class is null");
                return;
            }
            boolean isRN = rnForceExitClassEntity.isRN;
            boolean isForceExit = rnForceExitClassEntity.isForceExit;
            boolean isNoAudio = rnForceExitClassEntity.isNoAudio;

            LogUtil.i(TAG, "RNContainerActivity onResume"+"\tisRN:"+isRN+"\tisForceExit:"+isForceExit);
            LogUtil.i(TAG, "className:RNContainerActivity methodName:onResume"+"\tisRN:"+isRN+"\tisForceExit:"+isForceExit+"\tisNoAudio:"+isNoAudio);
            // The sound plays and the state resets only when isRN and isForceExit are true and
            // isNoAudio is false; with isNoAudio true, the stored state stays set.
            if(isRN && isForceExit){
                if(!isNoAudio){
                    LogUtil.i(TAG,"MainModule Method onActivityResult forceExit");
                    // Frees any previous player before a new one is created for this sound.
                    if (mediaPlayerForceExitClass != null) {
                        mediaPlayerForceExitClass.release();
                    }
                    mediaPlayerForceExitClass = MediaPlayer.create(MyApplication.getInstance(), R.raw.force_exit_class);
                    mediaPlayerForceExitClass.start();
                    restRnStatus();
                }
            }
        }
    }

    private void checkJpush() {
        LogUtil.i(TAG, "className:RNContainerActivity methodName:checkJpush"+"\t");
        checkGoToWebView();
    }

    private void checkGoToWebView() {
        LogUtil.i(TAG, "className:RNContainerActivity methodName:checkGoToWebView"+"\t");

        // The stored entry is cleared only just before WebActivity starts, so the page opens once;
        // with an empty URL, the method returns and the entry stays stored.
        PushWebViewEntity pushWebViewEntity = profileManger.getSavePushToNativeWebViewActivity();
        if(pushWebViewEntity != null){
            boolean isStartWebView = pushWebViewEntity.isStartWebView;
            LogUtil.i(TAG, "className:RNContainerActivity methodName:checkGoToWebView"+"\t"+"isStartWebView:"+isStartWebView);
            if(isStartWebView){
                String url = pushWebViewEntity.url;
                if(TextUtils.isEmpty(url)){
                   LogUtil.e(TAG, "className:RNContainerActivity methodName:checkGoToWebView"+"\t"+"url is empty");
                   return;
                }
                profileManger.setSavePushToNativeWebViewActivity(null);
                LogUtil.i(TAG, "className:RNContainerActivity methodName:checkGoToWebView"+"\t"+"go To WebViewActivity");
                Intent intent = new Intent(this,WebActivity.class);
                intent.putExtra("WEB_URL",url);
                startActivity(intent);
            }
        }
    }


    /**
     * Writes the three flags as false in JSON form. It uses gson, so onContentChanged must already
     * have run.
     */
    private void restRnStatus() {
        RNForceExitClassEntity forceExitEntity = new RNForceExitClassEntity();
        forceExitEntity.isForceExit = false;
        forceExitEntity.isRN = false;
        forceExitEntity.isNoAudio = false;

        String forceExitJson = gson.toJson(forceExitEntity);
        profileManger.setRNForceExitClass(forceExitJson);
    }

    /**
     * A new volume log is started first. The file now being written is then skipped, and every
     * other file whose name starts with the volume-log prefix is uploaded.
     */
    public void uploadVolumeLog() {
        LogUtil.i(TAG, "uploadVolumeLog");
        LogUtil.makeVolumeNewLog();

        File dirFile = new File(DirectoryConfig.DIR_LOGS);
        if (dirFile.exists()) {

            if (dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                if (files == null) {
                    return;
                }
            }

            // Example: with files for the current and an older volume log in the directory, only
            // the older one goes to doUploadVolumeData.
            for (File file : dirFile.listFiles()) {
                String fileName = file.getName();
                LogUtil.i(TAG, "onEvent" + "\t" + "EventUploadVolume" + "\t" + "fileName:" + fileName);
                String volumeLogFileName = LogFileNameManager.getInstance().getVolumeLogFileName();
                boolean startsWith = fileName.startsWith(MyApplication.getInstance().getString(R.string.string_vellerel_volume_log));
                if (startsWith && !TextUtils.equals(volumeLogFileName, fileName)) {
                    doUploadVolumeData(file);
                }
            }
        }
    }

    /**
     * Only the first line of the file is sent. The file is deleted in onSuccess, so a file whose
     * upload does not succeed stays for the next resume.
     */
    public void doUploadVolumeData(final File file) {
        LogUtil.i(TAG, "doUploadVolumeData");
        if (file != null && file.exists()) {
            try {
                FileInputStream ins = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(ins));

                String data;
                try {
                    data = br.readLine();
                } finally {
                    // Closing in finally releases the stream even if readLine throws; that
                    // IOException is then caught below.
                    br.close();
                }
                if (!TextUtils.isEmpty(data)) {
                    Apis.getInstance().openMouthUpload(this, data, new AsyncHttpClientUtil.RestResponseHandler() {
                        @Override
                        public void onSuccess(BaseEntity response) {
                            LogUtil.i(TAG, "onSuccess" + "\t" + "doUploadVolumeData" + "\t" + "filename:" + file.getName());
                            FileUtil.deleteFile(file);
                        }
                    });
                } else {
                    // An empty first line has nothing to send.
                    FileUtil.deleteFile(file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "doUploadVolumeData" + "\t" + "FileNotFoundException: " + LogUtil.getStackTraceString(e));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "doUploadVolumeData" + "\t" + "IOException: " + LogUtil.getStackTraceString(e));
            }

        } else {
            LogUtil.e(TAG, "file not exist");
        }
    }

    /**
     * Runs on every resume after the first, together with the volume-log upload.
     */
    private void createLogFileAndUpload() {
        AgoraVideoManager.getInstance().setLogFile();
        LogUtil.makeNewLog();
        VellerelServiceManager.getInstance().uploadLogFile();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen can close the eye-protection dialog.
        closeUnActivateDialog();
    }

    private void closeUnActivateDialog() {
        // The dialog is dismissed only when it is showing and isValideta returns true.
        boolean isActivateClassRoom  = ActivityValidateUtil.isValideta(this);
        if(eyeProtectionDialog != null && eyeProtectionDialog.isShowing()){
            if (isActivateClassRoom) {
                eyeProtectionDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayerForceExitClass != null) {
            // Resets and releases the force-exit player before the activity is torn down.
            mediaPlayerForceExitClass.reset();
            mediaPlayerForceExitClass.release();
            mediaPlayerForceExitClass = null;
        }
        // Pairs with the registration in onContentChanged so no events reach this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the eye-protection dialog once and reuses it; after show, the dialog is also passed to
     * VdsAgent.showDialog.
     */
    public void onEvent(EventEyeProtectionFinish event) {
        LogUtil.i(TAG, "className:BaseActivity methodName:EventEyeProtectionFinish->onEvent"+"\t");
        if (event != null) {
            if(eyeProtectionDialog == null){
                eyeProtectionDialog = new RNEyeProtectionDialog(this);
            }
            if(!eyeProtectionDialog.isShowing()){
                eyeProtectionDialog.show();
                VdsAgent.showDialog((Dialog) eyeProtectionDialog);
            }

            // The listener is replaced on each event, so each dismissal restarts the
            // CountDownTimerManger timer once.
            eyeProtectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.i(TAG, "className:BaseActivity methodName:eyeProtectionDialog->onDismiss"+"\t");
                    CountDownTimerManger.getInstance().start();
                }
            });
        }
    }
}
