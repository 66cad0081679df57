/*
 * Bridges the course list screen in React Native to the native app: JavaScript calls open preview,
 * micro-class, live class and playback screens, queue material videos, and ask for each class's
 * playback cache status. Playback downloads run as a chain: replayBtnPress checks the item,
 * downloadPlayback fetches the URLs through the executor, and startDownload runs
 * MultiDownloadUtil. Download events then update the shared isDownloadNow and mCurrentDownloadId,
 * save the progress history, and send JSON strings to JavaScript under the JSDownloadProgress
 * event. loadCacheStatus reads that same saved history to mark each class as not cached, caching,
 * cached or failed. EventBus events from elsewhere in the app cancel a download or ask JavaScript
 * to refresh the list.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.MicroClassMobileActivity;
import com.vellerel.landiclassplatform.activity.PdfActivity;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.CommonConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.MainClassCheckDataEntity;
import com.vellerel.landiclassplatform.entity.MakeupEventsEntity;
import com.vellerel.landiclassplatform.entity.PreviewDataEntity;
import com.vellerel.landiclassplatform.entity.PreviewDicEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDataManager;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDetailExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.ResultListener;
import com.vellerel.landiclassplatform.interfaces.playback.SimpleMultiDownloadListener;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.rn.rnentity.RNClassListEntity;
import com.vellerel.landiclassplatform.rn.rnevent.CancelDownloadEvent;
import com.vellerel.landiclassplatform.rn.rnevent.RNRefreshClassEvent;
import com.vellerel.landiclassplatform.rn.rnevent.RNToastEvent;
import com.vellerel.landiclassplatform.rn.util.IntFloatUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.MultiDownloadUtil;
import com.vellerel.landiclassplatform.utils.NetworkUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.video.VideoDownloadManager;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 课程列表
 */
public class CourseModule extends ReactContextBaseJavaModule {

    /**
     * Kept so the module can look up the current Activity, start activities with
     * FLAG_ACTIVITY_NEW_TASK and emit device events to JavaScript.
     */
    private ReactApplicationContext mReactContext;

    /**
     * Pretty printing means every JSON string sent to JavaScript or logged is multi-line, and
     * JavaScript must parse these strings itself.
     */
    private final Gson mGson;

    private final UserProfileManger mUserProfileManger;

    /**
     * Shared by every playback download: downloadPlayback sets its class id just before each get
     * call, so it always holds the id of the latest request.
     */
    private final PlaybackDetailExecutor mExecutor;

    /**
     * In-memory copy of the saved download history, filled in the constructor. saveToHistory edits
     * it in place and then writes the whole list back through UserProfileManger.
     */
    private List<DownloadHistoryProgressEntity> mHistoryProgressList;

    private final Context mAppContext;

    private static final String TAG = "CourseModule";

    /**
     * 上课
     */
    private MainListAdapter mAdapter;

    /**
     * Last progress fraction sent to JavaScript. It is used to drop repeated values and is never
     * reset, so it carries over from one download to the next.
     */
    private double lastProgress = 0;
    private boolean isCancelDownload = false;

    /** 每个View点击之后0.5秒内不能重复点击*/
    private static final long CLICK_DELAY = 500;
    private long mLastClickTime = 0;

    /**
     * Created anew for each playback download in downloadPlayback. The CancelDownloadEvent handler
     * cancels whichever instance is stored here last.
     */
    private MultiDownloadUtil mMultiDownloadUtil;

    /** 回放*/
    private Callback mCallback;

    /** 当前正在下载的课程id*/
    private String mCurrentDownloadId;

    /** 进度参数的名称*/
    private static final String RN_TAG_PROGRESS = "progress";
    /** 数据实体名称*/
    private static final String RN_TAG_ITEM = "item";

    /**
     * Event name that JavaScript listens on for progress, finish and failure payloads of playback
     * downloads.
     */
    private static final String PROGRESS_TAG = "JSDownloadProgress";
    /**
     * Snapshot of the saved history, read again on each loadCacheStatus call and used only by
     * setCacheHistory while that call runs.
     */
    private List<DownloadHistoryProgressEntity> mDownloadProgress;
    /**
     * Set in the download listener's onStart and cleared on success, failure or a cancel event.
     * While it is true, gotoPreview and replayBtnPress do nothing, and setCacheHistory reports the
     * current class as caching.
     */
    private boolean isDownloadNow;
    /**
     * Each action has its own timestamp, so the 500 ms guard blocks only repeated taps of the same
     * action, not a tap on a different one.
     */
    private long mLastPlaybackClickTime;
    private long mLastPdfActivityClickTime;
    private long mLastGoToClassClickTime;

    /**
     * Loads the saved download history once, up front, and subscribes to EventBus for the cancel
     * and refresh events.
     */
    public CourseModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mGson = new GsonBuilder().setPrettyPrinting().create();
        mUserProfileManger = UserProfileManger.getInstance();
        mExecutor = new PlaybackDetailExecutor();
        mHistoryProgressList = getProgressHistory();
        mAppContext = MyApplication.getInstance().getApplicationContext();
        // Registering the same subscriber twice makes greenrobot EventBus throw, so registration
        // is skipped if the instance is already registered.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, as NativeModules.CourseModule.
        return "CourseModule";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregisters so the bus stops holding and calling this module after the React bridge is
        // torn down.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取用户配置
     */
    @ReactMethod
    public void getUserConfig() {
        // Only logs; nothing is returned to JavaScript.
        LogUtil.i(TAG, "Method getUserConfig");
    }

    /**
     * 检测音频权限
     */
    @ReactMethod
    public void checkAudioPermission() {
    }

    /**
     * 检测摄像头权限
     */
    @ReactMethod
    public void checkCameraPermission() {
    }

    /**
     * 获取下载记录
     */
    private List<DownloadHistoryProgressEntity> getProgressHistory() {
        UserProfileManger manger = UserProfileManger.getInstance();
        // Both a null list and an empty list become a fresh ArrayList, so callers can loop over
        // the result and add to it without a null check.
        List<DownloadHistoryProgressEntity> progressHistory = manger.getDownloadProgress();

        if (progressHistory == null || progressHistory.size() == 0) {
            return new ArrayList<>();
        }
        return progressHistory;
    }


    /**
     * 下载教材视频，非WIFI网络时提示
     *
     * @param readableArray
     */
    @ReactMethod
    public void downloadMaterialInWifi(ReadableArray readableArray) {
        // The conversion runs ReadableArray to ArrayList, then to a JSON string, then to typed
        // entities through Gson. Downloads go ahead on any connection: with no network only a
        // toast is posted, and without Wi-Fi a toast is posted before the videos are queued.
        LogUtil.i(TAG, "CourseModule Method downloadMaterialInWifi");

        if (readableArray == null) {
            LogUtil.e(TAG, "CourseModule Method downloadMaterialInWifi readableArray is null");
            return;
        }

        ArrayList<Object> list = readableArray.toArrayList();

        if (list == null) {
            LogUtil.e(TAG, "CourseModule Method list is null");
            return;
        }

        // Going through a JSON string lets Gson map the bridge's generic maps and lists onto
        // RNClassListEntity fields.
        String json = mGson.toJson(list);
        final List<RNClassListEntity> rnentity = mGson.fromJson(json, new TypeToken<List<RNClassListEntity>>() {
        }.getType());

        if (rnentity == null) {
            LogUtil.e(TAG, "CourseModule Method downloadMaterialInWifi rnentity is null");
            return;
        }
        LogUtil.i(TAG, "CourseModule downloadMaterialInWifi"
                + "\tisWithoutWifiDownload:" + CommonConfig.isWithoutWifiDownload);

        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "CourseModule Method downloadMaterialInWifi current activity is null");
            return;
        }
        LogUtil.i(TAG, "CourseModule downloadMaterialInWifi"
                + "\tNetworkUtil.isNetworkAvailable(currentActivity):"
                +NetworkUtil.isNetworkAvailable(currentActivity));
        // The network checks, the toasts and the queuing all run on the UI thread of the current
        // Activity.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isNetworkAvailable(currentActivity)) {
                    EventBus.getDefault().post(new RNToastEvent(mAppContext.getString(R.string.tip_no_network)));
                } else {
                    LogUtil.i(TAG, "CourseModule run"
                            + "\tDeviceUtil.isWifiConnected():"+ DeviceUtil.isWifiConnected());
                    if (!DeviceUtil.isWifiConnected()) {
                        EventBus.getDefault().post(new RNToastEvent("您当前处在非wifi环境下哦"));
                    }
                    startDownloadMaterial(currentActivity,rnentity);
                }
            }
        });
    }

    /**
     * Asks the user for consent before downloading on mobile data. On confirm it sets the global
     * CommonConfig.isWithoutWifiDownload flag and then starts the same download path; on cancel it
     * only logs.
     */
    private void showWithoutWifiDialog(final List<RNClassListEntity> rnEntity, final Activity currentActivity) {
        DialogUtil.showDialog(currentActivity,
                currentActivity.getString(R.string.download_no_wifi),
                currentActivity.getString(R.string.continue_download),
                new MaterialDialog.ButtonCallback() {
                    /**点击确认，开始下载*/
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        LogUtil.i(TAG, "CourseModule Method onPositive click agree download video without wifi");
                        CommonConfig.isWithoutWifiDownload = true;

                        startDownloadMaterial(currentActivity,rnEntity);

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        LogUtil.w(TAG, "CourseModule Method onNegative");
                    }
                });
    }

    private void startDownloadMaterial(Activity activity,List<RNClassListEntity> rnEntity) {
        LogUtil.i(TAG, "CourseModule Method startDownloadMaterial");
        // Entries with no materials or no video list are skipped one by one, so one bad entry does
        // not stop the rest from being queued.
        for (RNClassListEntity rnClassListEntity : rnEntity) {
            RNClassListEntity.MaterialsBean materials = rnClassListEntity.materials;
            if (materials == null) {
                LogUtil.e(TAG, "CourseModule Method startDownloadMaterial materials is null");
                continue;
            }

            List<RNClassListEntity.MaterialsBean.VideosBean> videosBeans = materials.videos;
            if (videosBeans == null) {
                LogUtil.e(TAG, "CourseModule Method startDownloadMaterial videosBeans is null");
                continue;
            }

            downloadMaterial(activity,videosBeans);
        }

    }

    private void downloadMaterial(Activity activity,List<RNClassListEntity.MaterialsBean.VideosBean> videosBeans) {
        // For each video, the small-size URL video_sm is preferred, and the full video URL is used
        // when it is empty. The id-to-URL mapping is saved before the URL is queued, so the two
        // managers always see the same address for a video.
        for (RNClassListEntity.MaterialsBean.VideosBean videoEntity : videosBeans) {
            if (TextUtils.isEmpty(videoEntity.video_sm)) {
                LogUtil.e(TAG, "id:" + videoEntity.id + " video_sm is null");
                LogUtil.i(TAG, "MainListAdapter setVideoUrl"
                        + "\tvideoEntity.video:" + videoEntity.video);
                VideoAddressManager.getInstance().put(videoEntity.id, videoEntity.video);
                VideoDownloadManager.getInstance().addPath(activity, videoEntity.video);
                continue;
            }
            LogUtil.i(TAG, "MainListAdapter setVideoUrl"
                    + "\tvideoEntity.video_sm:" + videoEntity.video_sm);
            // 保存id对应的视频地址
            VideoAddressManager.getInstance().put(videoEntity.id, videoEntity.video_sm);
            // 添加下载任务到队列中
            VideoDownloadManager.getInstance().addPath(activity, videoEntity.video_sm);
        }
    }



    /**
     * 去带云教材的预习功能
     *
     * @param pdf
     */
    @ReactMethod
    public void gotoPreview(String pdf) {
        LogUtil.i(TAG, "gotoPreview"
                + "\tpdf:" + pdf);
        // Debounce based on uptime: a second call within 500 ms of the last accepted one is
        // dropped. The timestamp is set before the pdf check, so even a call that is later
        // rejected starts a new 500 ms window.
        if (SystemClock.uptimeMillis() - mLastPdfActivityClickTime < CLICK_DELAY)
        {
            LogUtil.i(TAG, "CourseModule Method gotoPreview click pdf too frequently");
            return;
        }
        mLastPdfActivityClickTime = SystemClock.uptimeMillis();

        if (TextUtils.isEmpty(pdf)) {
            LogUtil.e(TAG, "CourseModule Method gotoPreview pdf  is empty");
            return;
        }

        Activity currentActivity = mReactContext.getCurrentActivity();

        if (currentActivity == null) {
            LogUtil.e(TAG, "Method gotoPreview current activity is empty");
            return;
        }
        // Opening a preview is blocked while a playback download is running.
        if (isDownloadNow) {
            LogUtil.i(TAG, "CourseModule Method gotoPreview");
            return;
        }
        Intent intent = new Intent(currentActivity, PdfActivity.class);
        // The activity is started from the application context, not from an Activity, so Android
        // requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pdfurl", pdf);
        intent.putExtra("IS_FROM_RN", true);
        intent.putExtra("hideLeft", true);

        mReactContext.startActivity(intent);
    }

    /**
     * 去带视频教材的预习功能
     *
     */
    @ReactMethod
    public void gotoPreviewWithVideos(ReadableMap readableMap) {

        // The whole map, as JSON, goes to PdfActivity under TAG_PREVIEW_FROM_RN, while the ids are
        // normalised and passed as separate extras.
        if(readableMap == null){
            LogUtil.e(TAG, "Method gotoPreviewWithVideos readableMap should not be null");
            return;
        }
        HashMap<String, Object> map = readableMap.toHashMap();
        if(map == null){
            LogUtil.e(TAG, "Method gotoPreviewWithVideos map should not be null");
            return;
        }

        String json = mGson.toJson(map);

        Activity currentActivity = mReactContext.getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "Method gotoPreview current activity is empty");
            return;
        }

        if (TextUtils.isEmpty(json)) {
            LogUtil.e(TAG,"className:"+ TAG+" methodName:"+"gotoPreviewWithVideos"+"\t" + "json is empty");
            return;
        }
        // A fresh default Gson parses the pretty-printed JSON; formatting does not change how it
        // is parsed.
        PreviewDicEntity previewDic = new Gson().fromJson(json,PreviewDicEntity.class);

        PreviewDataEntity pdf = previewDic.pdf;
        String classId = IntFloatUtil.getIntString(previewDic.classId);
        String mid = IntFloatUtil.getIntString(previewDic.mid);
        String source = IntFloatUtil.getIntString(previewDic.source);
        // RN传过来的数值类型为Float，需转换为整数字符串；source = 2 时上报打点
        if ("2".equals(source)) {
            LogUtil.i(TAG,"className:"+ TAG+" methodName:"+"gotoPreviewWithVideos"+"\tsourceString:"+source);
            sendMakeupPreviewEvents(classId);
        }

        LogUtil.i(TAG,"className:"+ TAG+" methodName:"+"gotoPreviewWithVideos"+"\tclassId:"+classId
                +"\tmid:"+mid+"\tsource:"+source);


        List<PreviewDataEntity> videos = previewDic.videos;

        // The call aborts only when both parts are missing: no pdf path, and no video with a
        // non-empty path. Example: a null pdf with one video that has a path still opens the
        // screen.
        if ((pdf == null || TextUtils.isEmpty(pdf.path)) && (videos == null || videos.size() == 0 || !verified(videos))) {
            LogUtil.e(TAG,"className:"+ TAG+" methodName:"+"gotoPreviewWithVideos"+"\t" + "pdf and videos is empty");
            return;
        }

        Intent intent = new Intent(currentActivity, PdfActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IS_FROM_RN", true);
        intent.putExtra("class_id",classId);
        intent.putExtra("mid",mid);
        intent.putExtra("source",source);
        intent.putExtra("TAG_PREVIEW_FROM_RN",json);

        mReactContext.startActivity(intent);
    }

    private void sendMakeupPreviewEvents(String classId){
        // Sends an event of type "2" for the class. The handler overrides only onSuccess, so a
        // failed request only leaves whatever the base handler does.
        Apis.getInstance().saveMakeUpEvents(mReactContext, "2", classId,
                new AsyncHttpClientUtil.RestResponseHandler<MakeupEventsEntity>() {
                    @Override
                    public void onSuccess(MakeupEventsEntity makeupEventsEntity) {
                        LogUtil.i(TAG,"className:"+ TAG+" methodName:"+"sendMakeupPreviewEvents"+" "
                                + "onSuccess" + "\t" +"sendMakeupPreviewEvents 打点成功");

                    }
                });
    }
    @ReactMethod
    public void gotoMicroClass(String mid, String classId, Double source){
        // JavaScript sends source as a number, so it arrives as a Double. It is turned into a
        // string and normalised before it is logged as the micro-class entry and passed on.
        LogUtil.i(TAG, "className:"+ TAG+" methodName:"+"gotoMicroClass"+"\t" +
                "mid:"+mid+"\tclassId:"+classId+"\tsource:"+source);
        Activity currentActivity = mReactContext.getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "Method gotoMicroClass current activity is empty");
            return;
        }
        String sourceFormat = IntFloatUtil.getIntString(String.valueOf(source));
        LogUtil.i(TAG, "className:"+ TAG+" methodName:"+"gotoMicroClass"+"\t" +
                "sourceFormat:" + sourceFormat);
        LogUtil.getDataUtil().dataMicroClassEnter(classId, mid, sourceFormat);
        Intent intent = new Intent(currentActivity, MicroClassMobileActivity.class);
        // mid and classId are normalised too, in case JavaScript sent them as numbers that were
        // turned into strings.
        intent.putExtra("mid",IntFloatUtil.getIntString(mid));
        intent.putExtra("MICRO_CLASS_ID",IntFloatUtil.getIntString(classId));
        intent.putExtra("MICRO_SOURCE",sourceFormat);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mReactContext.startActivity(intent);
    }

    /**
     * 是否至少有一个视频地址不为空
     * @param videos
     * @return
     */
    private boolean verified(List<PreviewDataEntity> videos) {
        // Returns true at the first video with a non-empty path. An empty list returns false.
        for (PreviewDataEntity video : videos) {
            if (!TextUtils.isEmpty(video.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上课
     * @param readableMap
     */
    @ReactMethod
    public void gotoClass(ReadableMap readableMap) {
        LogUtil.i(TAG, "Method gotoClass");

        // Same 500 ms debounce as gotoPreview, with its own timestamp.
        if (SystemClock.uptimeMillis() - mLastGoToClassClickTime < CLICK_DELAY)
        {
            LogUtil.i(TAG, "CourseModule Method gotoClass go to class click too frequently");
            return;
        }
        mLastGoToClassClickTime = SystemClock.uptimeMillis();

        if(readableMap == null){
            LogUtil.e(TAG, "Method gotoClass readableMap should not be null");
            return;
        }
        HashMap<String, Object> map = readableMap.toHashMap();
        if(map == null){
            LogUtil.e(TAG, "Method gotoClass map should not be null");
            return;
        }

        String json = mGson.toJson(map);

        final CommonResultEntity classList = mGson.fromJson(json, CommonResultEntity.class);
        // mid, id and begin_time are normalised before the entity reaches MainListAdapter.
        classList.mid = IntFloatUtil.getIntString(classList.mid);
        classList.id = IntFloatUtil.getIntString(classList.id);
        classList.begin_time = IntFloatUtil.getScienceCountMethod(classList.begin_time);

        LogUtil.i(TAG, "CourseModule gotoClass"
                + "\tconvert json:" + mGson.toJson(classList));

        final Activity currentActivity = mReactContext.getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "CourseModule Method gotoClass mReactContext.getCurrentActivity() is null");
            return;
        }

        // A new MainListAdapter is built on the UI thread for every accepted call and replaces
        // mAdapter. The class-entry logic itself lives in the adapter's goToClass.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "CourseModule Method run");
                mAdapter = new MainListAdapter(currentActivity);
                // 此方法处理RN
                mAdapter.setIsRN(true);
                // 处理上课逻辑
                mAdapter.goToClass(classList);

            }
        });

    }


    /**
     * 校准时间
     */
    private void checkTime(MainClassCheckDataEntity entity) {
        // entity.data must be non-null when entity is given, because it is read without a check.
        // Half of the round trip, minus server time, is the one-way delay. Example: sent 1000,
        // server received 1600, server took 100, received back 1300, so delay = (1300-1000-100)/2
        // = 100 and offset = 1600-(1300-100) = 400.
        if (entity != null) {
            CommonResultEntity.ClientTime cs_ts = entity.data.cs_ts;
            if (cs_ts != null) {
                long clientSendTime = cs_ts.client_local_ts; // 客户端请求参数发送的时间client_send_ts
                long serverReceiveTime = cs_ts.server_local_ts;  // 服务端收到请求参数时间server_receive_ts
                long serverDelay = cs_ts.server_delay; // 服务端处理时间server_delay
                // 客户端收到返回结果时间client_receive_ts
                long clientReceiveTime = System.currentTimeMillis();
                long delay = (clientReceiveTime - clientSendTime - serverDelay) / 2;
                // 时间偏移
                long offset = serverReceiveTime - (clientReceiveTime - delay);
                LogUtil.i("MainListAdapter", "offset:" + offset);
                // 保存时间偏移值
                UserProfileManger.getInstance().setTimeOffset(offset);
            }
        }
    }

    @ReactMethod
    public void loadCacheStatus(ReadableArray readableArray, Callback callback) {
        // The callback is invoked only on the success path, so a null array or a null list returns
        // without ever calling it.
        mCallback = callback;

        LogUtil.i(TAG, "CourseModule Method loadCacheStatus");

        if (readableArray == null) {
            LogUtil.e(TAG,"CourseModule Method loadCacheStatus" );
            return;
        }

        ArrayList<Object> arrayList = readableArray.toArrayList();

        if (arrayList == null) {
            LogUtil.e(TAG, "CourseModule Method loadCacheStatus arrayList is null");
            return;
        }

        String json = mGson.toJson(arrayList);
        LogUtil.i(TAG, "CourseModule loadCacheStatus"
                + "\tjson:" + json);

        List<CommonResultEntity> list
                = mGson.fromJson(json, new TypeToken<List<CommonResultEntity>>() {
        }.getType());

        // The history is read again from UserProfileManger rather than from mHistoryProgressList.
        // setCacheHistory uses this snapshot for every item.
        mDownloadProgress = mUserProfileManger.getDownloadProgress();
        boolean isNoDownloadHistory = mDownloadProgress == null || mDownloadProgress.size() == 0;
        LogUtil.i(TAG, "CourseModule loadCacheStatus"
                + "\tisNoDownloadHistory:" + isNoDownloadHistory);

        compareData(list,isNoDownloadHistory);

        LogUtil.i(TAG, "CourseModule Method loadCacheStatus history finish");
        // 集合转换成json数组
        callback.invoke(mGson.toJson(list));
    }

    private void compareData(List<CommonResultEntity> list, boolean isNoDownloadHistory) {

        // The entities are changed in place. Numeric fields that came from JavaScript as floats
        // are normalised first, so the id compared with the saved classId is in the same form that
        // saveToHistory stores.
        for (CommonResultEntity rnPlaybackListEntity : list) {
            LogUtil.i(TAG, "CourseModule loadCacheStatus"
                    + "\t:" + rnPlaybackListEntity.toString());

            CommonMaterialEntity materials = rnPlaybackListEntity.materials;
            if(materials!=null){
                materials.mid = IntFloatUtil.getIntString(materials.mid);
            }

            rnPlaybackListEntity.has_play_back_video = IntFloatUtil.getIntString(rnPlaybackListEntity.has_play_back_video);
            rnPlaybackListEntity.mt_type = IntFloatUtil.getIntString(rnPlaybackListEntity.mt_type);
            rnPlaybackListEntity.begin_time = IntFloatUtil.getScienceCountMethod(rnPlaybackListEntity.begin_time);

            rnPlaybackListEntity.id = IntFloatUtil.getScienceCountMethod(rnPlaybackListEntity.id);

            // With no saved history at all, every item is marked not cached, and the per-item
            // lookup is skipped.
            if(isNoDownloadHistory) {
                rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_NO_CACHE;
                continue;
            }

            setCacheHistory(rnPlaybackListEntity);
            LogUtil.d(TAG, "CourseModule compareData"
                    + "\trnList:" + list);
            }

    }

    /**
     * Looks at every saved entry whose classId equals the item's id; if several match, the last
     * one decides. In order: the class being downloaded right now counts as caching, progress
     * equal to urlSize*100 counts as cached, and anything else counts as not cached. Example:
     * urlSize 2 with progress 200 is cached, and with progress 150 it is not cached.
     */
    private void setCacheHistory(CommonResultEntity rnPlaybackListEntity) {
        if(mDownloadProgress == null){
            LogUtil.e(TAG,"CourseModule Method setCacheHistory mDownloadProgress is empty");
            return;
        }

        String id = rnPlaybackListEntity.id;
        boolean isExist = false;
        for (DownloadHistoryProgressEntity downloadProgress : mDownloadProgress) {
            String classId = downloadProgress.classId;

            if (TextUtils.equals(id, classId)) {
                isExist = true;
                // Caching is reported only when a download is running and its id is this item's
                // id, so another class that has partial history is still reported as not cached.
                if (isDownloadNow && !TextUtils.isEmpty(mCurrentDownloadId) && TextUtils.equals(mCurrentDownloadId, id)) {
                    //正在下载中
                    rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_CACHING;
                    continue;
                }

                int urlSize = downloadProgress.urlSize;
                int progress = NumberUtil.toInt(downloadProgress.progress);

                if(urlSize * 100 == progress) {
                    //缓存完成
                    rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_CACHED;
                    continue;
                }

                //没有缓存，无法播放
                rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_NO_CACHE;

            }
        }
        // An id with no saved entry at all is not cached.
        if (!isExist) {
            //没有下载记录
            rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_NO_CACHE;
        }
    }

    @ReactMethod
    public void replayBtnPress(final ReadableMap item,final Callback callback) {
        LogUtil.i(TAG, "CourseModule Method replayBtnPress");

        // The steps run in this order: 500 ms debounce, then Wi-Fi check, then null checks, then
        // the running-download check. Without Wi-Fi a toast is shown and nothing else happens,
        // even for an item that is already cached.
        if (SystemClock.uptimeMillis() - mLastPlaybackClickTime < CLICK_DELAY)
        {
            LogUtil.i(TAG, "CourseModule Method replayBtnPress click playback frequently");
            return;
        }
        mLastPlaybackClickTime = SystemClock.uptimeMillis();

        if (!DeviceUtil.isWifiConnected()){
            EventBus.getDefault().post(new RNToastEvent(
                    MyApplication.getInstance().getString(R.string.string_wifi_playback_notice)));
            return;
        }

        if(item == null){
            LogUtil.e(TAG, "CourseModule Method replayBtnPress item is null");
            return;
        }

        HashMap<String, Object> map = item.toHashMap();
        if(map == null){
            LogUtil.e(TAG, "CourseModule Method replayBtnPress map is null");
            return;
        }

        if (isDownloadNow) {
            LogUtil.e(TAG, "CourseModule Method replayBtnPress 当前正在下载中");
            EventBus.getDefault().post(new RNToastEvent(mAppContext.getString(R.string.string_rn_playback_downloadging)));
            return;
        }
        String json = mGson.toJson(map);
        final CommonResultEntity rnPlaybackListEntity = mGson.fromJson(json, CommonResultEntity.class);
        LogUtil.i(TAG, "CourseModule replayBtnPress"
                + "\trnPlaybackListEntity:" + rnPlaybackListEntity.toString());

        // The status comes from the item JavaScript sends, which is normally the cacheStatus that
        // loadCacheStatus filled in earlier.
        String cacheStatus = rnPlaybackListEntity.cacheStatus;

        if (TextUtils.isEmpty(cacheStatus)) {
            //空处理
            LogUtil.e(TAG, "CourseModule Method replayBtnPress cacheStatus is empty");
            return;
        }

        // Not cached, failed and cached all take the same path. downloadPlayback then either opens
        // playback directly, if isFull agrees, or downloads the missing files.
        if (CacheStatus.STATUS_NO_CACHE.equals(cacheStatus)
                || CacheStatus.STATUS_FAIL_CACHE.equals(cacheStatus)
                || CacheStatus.STATUS_CACHED.equals(cacheStatus)) {

            downloadPlayback(rnPlaybackListEntity,cacheStatus);

        } else if (cacheStatus.equals(CacheStatus.STATUS_CACHING)) {
            //下载进度提示
            LogUtil.i(TAG, "CourseModule Method replayBtnPress caching");
        } else {
            LogUtil.e(TAG, "CourseModule replayBtnPress" + "\tcacheStatus:" + cacheStatus);
        }

    }

    /**
     * 1.下载 2.更新 3.去查看
     */
    private void downloadPlayback(final CommonResultEntity rnPlaybackListEntity, final String cacheStatus) {
        // 获取id
        mExecutor.setClassId(rnPlaybackListEntity.id);

        // The executor's class id is set before the Activity check, so it changes even when the
        // call stops here. The work runs on the UI thread: with no network it stops after a toast;
        // on mobile data an item that is not cached still downloads, after a warning toast.
        final Activity currentActivity = mReactContext.getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "CourseModule Method downloadPlayback currentActivity is null");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isNetworkAvailable(currentActivity)) {
                    LogUtil.e(TAG, "CourseModule Method run no net work");
                    EventBus.getDefault().post(new RNToastEvent(mAppContext.getString(R.string.tip_no_network)));
                    return;
                }

                if (!CacheStatus.STATUS_CACHED.equals(cacheStatus)
                        && !DeviceUtil.isWifiConnected()) {
                    LogUtil.w(TAG, "CourseModule Method run is mobile data");
                    EventBus.getDefault().post(new
                            RNToastEvent(mAppContext.getString(R.string.string_java_no_wifi_download)));
                }

                // Replaces the stored instance before the fetch, so a cancel event from now on
                // targets this download.
                mMultiDownloadUtil = new MultiDownloadUtil();
                mExecutor.get(currentActivity, new ResultListener<Boolean>() {
                    @Override
                    public void dataBack(Boolean aBoolean) {
                        // The executor's result is not read; the URLs to download come from
                        // PlaybackDataManager, which the executor call is expected to have filled.
                        Set<PlaybackDataManager.DownloadUrl> needDownloadUrlSet = PlaybackDataManager.getInstance().getNeedDownloadUrlSet();
                        ArraySet<MultiDownloadUtil.Source> sources = new ArraySet<>();
                        if (needDownloadUrlSet == null) {
                            LogUtil.d(TAG, "needDownloadUrlSet");
                        } else if (isFull(rnPlaybackListEntity)) {
                            LogUtil.i(TAG, "下载完成，进入录屏回放界面");
                            Intent intent = new Intent(mReactContext, PlaybackClassActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mReactContext.startActivity(intent);

                        } else {
                            // URLs that are empty are skipped. If none are left, nothing starts
                            // and nothing is sent to JavaScript.
                            for (PlaybackDataManager.DownloadUrl next : needDownloadUrlSet) {
                                LogUtil.d(TAG, "\tnext\t" + next);
                                if (TextUtils.isEmpty(next.url)) {
                                    continue;
                                }
                                sources.add(new MultiDownloadUtil.Source(next.url,
                                        0, 100, null));
                            }
                            if(sources.size() == 0){
                                LogUtil.d(TAG, "sources.size():" + sources.size());
                            }else {
                                //开始下载
                                LogUtil.d("Holder", "sources.size():" + sources.size());
                                startDownload(currentActivity,sources, needDownloadUrlSet.size(),rnPlaybackListEntity);

                            }
                        }
                    }

                    @Override
                    public void dataFail(BaseEntity baseEntity, boolean isRefresh) {
                        LogUtil.e(TAG, "CourseModule dataFail"
                                + "\tbaseEntity.getErrorMsg:" + baseEntity.getErrorMsg());
                        failureEvent(rnPlaybackListEntity);
                    }
                });
            }
        });

    }

    /**
     * 失败
     * @param rnPlaybackListEntity
     */
    private void failureEvent(CommonResultEntity rnPlaybackListEntity) {

        // Saves the current progress without forcing success, marks the item failed ("3") and
        // sends only the item, with no progress key, on the progress event.
        saveToHistory(rnPlaybackListEntity, false);
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_FAIL_CACHE;
        arrayMap.put(RN_TAG_ITEM, rnPlaybackListEntity);

        final String mapJson = mGson.toJson(arrayMap);

        sendEvent(mReactContext, PROGRESS_TAG, mapJson);
    }

    /**
     * 开始下载
     *
     * @param sources
     * @param size
     * @param rnPlaybackListEntity
     */
    private void startDownload(final Activity currentActivity, ArraySet<MultiDownloadUtil.Source> sources,
                               final int size, final CommonResultEntity rnPlaybackListEntity) {

        LogUtil.i(TAG, "CourseModule Method startDownload");

        // Recorded before the download starts, so setCacheHistory can tell which class is the one
        // downloading.
        mCurrentDownloadId = rnPlaybackListEntity.id;

        // Counts only non-empty URLs, while size is the whole set including skipped empty entries.
        // Completion in onProgress is measured against urlSize, and urlNum, and so the stored
        // urlSize, takes the same count.
        final int urlSize = sources.size();

        // The listener changes the same rnPlaybackListEntity on every callback, so the item sent
        // to JavaScript and saved to history always carries the latest progress and urlNum.
        mMultiDownloadUtil.download(currentActivity, sources, new SimpleMultiDownloadListener() {

            @Override
            public void onStart() {
                LogUtil.i(TAG, "CourseModule Method onStart");
                // The running flag is raised only once the download util calls onStart, not when
                // startDownload is called.
                isDownloadNow = true;
                super.onStart();
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "CourseModule Method onFinish");
                super.onFinish();
            }

            @Override
            public void onProgress(int progress) {
                // 回调
                rnPlaybackListEntity.progress = Math.max(progress, progress);
                rnPlaybackListEntity.urlNum = urlSize;

                // Progress after a cancel is still stored on the entity, but nothing is saved and
                // no event is sent.
                if (MultiDownloadUtil.isCancel) {
                    LogUtil.i(TAG, "CourseModule onProgress"
                            + "\tMultiDownloadUtil.isCancel");
                    return;
                }
                // Progress counts up to 100 per file, so with 3 sources, 300 means every file is
                // done. That point is saved to history instead of being sent as a progress event;
                // onSuccess sends the finish event.
                if (urlSize * 100 == progress) {
                    saveToHistory(rnPlaybackListEntity, false);
                    return;
                }

                downloadProgressEvent(progress,urlSize,rnPlaybackListEntity);

            }

            @Override
            public void onSuccess(Set<MultiDownloadUtil.Source> resultList) {
                LogUtil.i(TAG, "CourseModule Method onSuccess");

                // The flag is cleared first, and then the history is saved with isSuccess forced
                // to true, so isFull lets the next tap open playback straight away.
                isDownloadNow = false;
                saveToHistory(rnPlaybackListEntity, true);

                downloadFinishEvent(rnPlaybackListEntity);

            }

            @Override
            public void onFailed(Throwable throwable) {
                LogUtil.e(TAG, "CourseModule onFailed"
                        + "\terror:" + LogUtil.getStackTraceString(throwable));
                failureEvent(rnPlaybackListEntity);
                // The failure event is sent before the running flag is cleared.
                isDownloadNow = false;

            }

            @Override
            public void onCancel() {
                LogUtil.e(TAG, "CourseModule Method onCancel");
                // This callback does not clear isDownloadNow; the CancelDownloadEvent handler
                // clears it after calling cancel.
                super.onCancel();
            }

        }, false);
    }

    /**
     * 保存下载记录
     */
    private void saveToHistory(CommonResultEntity rnPlaybackListEntity, boolean forceSuccess) {

        LogUtil.i(TAG, "CourseModule Method saveToHistory");
        boolean isExist = false;

        // id must be non-null, because equals is called on it. Only the first entry with that
        // classId is updated, and a missing one is appended. Either way the whole list is then
        // written back to storage.
        if (mHistoryProgressList == null) {
            mHistoryProgressList = getProgressHistory();
        }
        // 判断存储记录是否存在，如果不存在，插入新的历史记录
        // 如果存在，按新的进度更新该记录
        for (DownloadHistoryProgressEntity downloadHistoryProgressEntity : mHistoryProgressList) {
            String classId = downloadHistoryProgressEntity.classId;

            // 对应就更新对应course进度
            if (!rnPlaybackListEntity.id.equals(classId)) {
                continue;
            }
            // 更新
            downloadHistoryProgressEntity.progress = rnPlaybackListEntity.progress;

            // 保存下载文件总数
            downloadHistoryProgressEntity.urlSize = rnPlaybackListEntity.urlNum;
            // 确定下载状态
            if (NumberUtil.toInt(downloadHistoryProgressEntity.progress) == 0) {
                // 1. 没有下载
                downloadHistoryProgressEntity.status = 0;
            } else if (downloadHistoryProgressEntity.urlSize * 100
                    == NumberUtil.toInt(downloadHistoryProgressEntity.progress)) {
                // 2. 进度达到文件总数 * 100 时，代表下载成功
                downloadHistoryProgressEntity.status = 1;
            } else {
                // 3.  下载中
                downloadHistoryProgressEntity.status = 2;
            }

            downloadHistoryProgressEntity.isSuccess = forceSuccess;

            isExist = true;
            break;
        }
        // A new entry is created with 2 as its status argument, whatever the progress is.
        if (!isExist) {
            // 直接插入新的下载纪录
            mHistoryProgressList.add(new DownloadHistoryProgressEntity(rnPlaybackListEntity.id,
                    rnPlaybackListEntity.progress, 2, rnPlaybackListEntity.urlNum));
        }
        // 保存到本地
        mUserProfileManger.setDownloadProgress(mHistoryProgressList);

    }

    /**
     * 下载完成事件
     * @param rnPlaybackListEntity
     */
    private void downloadFinishEvent(CommonResultEntity rnPlaybackListEntity) {

        ArrayMap<String, Object> map = new ArrayMap<>();
        rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_CACHED;
        // Progress 1 is the fraction 1.0, meaning complete, on the same scale as
        // downloadProgressEvent.
        map.put(RN_TAG_PROGRESS, 1);
        map.put(RN_TAG_ITEM, rnPlaybackListEntity);

        final String jsonMap = mGson.toJson(map);

        sendEvent(mReactContext, PROGRESS_TAG, jsonMap);

    }

    /**
     *  下载进度事件
     * @param progress
     * @param urlSize
     * @param rnPlaybackListEntity
     */
    private void downloadProgressEvent(double progress, final int urlSize, CommonResultEntity rnPlaybackListEntity) {
        // Turns the summed per-file progress into a fraction between 0 and 1. Example: 3 files
        // with progress 150 gives 150/300 = 0.5. An event is sent only when the fraction differs
        // from the last one sent, so a repeated value is dropped.
        double rnProgress = progress / (urlSize * 100);
        try {
            if(lastProgress != rnProgress){
                lastProgress = rnProgress;
                LogUtil.i(TAG, "CourseModule downloadProgressEvent"
                        + "\trnProgress:" + rnProgress);
                final Map<String, Object> map = new HashMap<>();

                rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_CACHING;

                map.put(RN_TAG_PROGRESS, rnProgress);
                map.put(RN_TAG_ITEM, rnPlaybackListEntity);

                final String jsonMap = mGson.toJson(map);

                sendEvent(mReactContext, PROGRESS_TAG, jsonMap);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "CourseModule Method downloadProgressEvent:" + LogUtil.getStackTraceString(e));

        }
    }

    /**
     * Sends to JavaScript through the device event emitter. params is a JSON string, or null for
     * refreshCourseList, so JavaScript listeners get a string and not a map.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable String params) {
        LogUtil.i(TAG, "Method sendEvent");

        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Rounds to two decimals by formatting and then parsing. Locale.US makes the decimal separator
     * a dot, so parseDouble can read it. Example: 0.126 becomes "0.13" and then 0.13.
     */
    public static double formatDouble(double d) {
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(df.format(d));
    }

    /**  订阅事件，取消下载*/
    public void onEvent(CancelDownloadEvent cancelDownloadEvent) {
        // greenrobot EventBus calls public methods named onEvent, picking the one whose parameter
        // type matches the posted event. The cancel runs on the UI thread, and isDownloadNow is
        // cleared only if a download util exists.
        LogUtil.i(TAG, "CourseModule Method onEvent");

        final Activity currentActivity = mReactContext.getCurrentActivity();
        if (currentActivity == null){
        LogUtil.e(TAG, "CourseModule Method downloadPlayback currentActivity is null");
        return;
    }

        currentActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            LogUtil.i(TAG, "CourseModule Method  CancelDownloadEvent run");
            if (mMultiDownloadUtil != null){
                mMultiDownloadUtil.cancel();
                isDownloadNow = false;
            }
        }
    });

    }

    /**  订阅事件，刷新上课页面*/
    public void onEvent(RNRefreshClassEvent rnRefreshClassEvent){
        LogUtil.i(TAG, "className:"+ TAG+" methodName:"+"onEvent"+"\t"+"RNRefreshClassEvent");
        // Sends the event with no payload, so JavaScript reloads the course list on its own.
        sendEvent(mReactContext,"refreshCourseList",null);
    }

    /** 是否可以直接进入录屏回放界面*/
    private boolean isFull(CommonResultEntity dataBean) {
        // Compares the item's own urlNum and progress, as sent by JavaScript, with full
        // completion, or accepts the saved entry's isSuccess flag. Only the first saved entry with
        // a matching id is checked. The urlNum != 0 guard stops 0*100 == 0 from counting as full.
        if (dataBean != null) {
            List<DownloadHistoryProgressEntity> progressHistory
                    = getProgressHistory();
            for (DownloadHistoryProgressEntity progressEntity : progressHistory) {
                String classId = progressEntity.classId;
                String id = dataBean.id;
                if (TextUtils.equals(classId, id)) {
                    int urlNum = dataBean.urlNum;
                    int progress = NumberUtil.toInt(dataBean.progress);
                    LogUtil.d(TAG, "urlNum * 100 == progress:" + (urlNum * 100 == progress));
                    if ((urlNum * 100 == progress && urlNum != 0)
                            || progressEntity.isSuccess) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * The annotation exists only in source, so these are plain strings at runtime. They are
     * written to cacheStatus, sent to JavaScript, and compared against the cacheStatus that
     * JavaScript sends back.
     */
    @StringDef({
            CacheStatus.STATUS_NO_CACHE, CacheStatus.STATUS_CACHING,
            CacheStatus.STATUS_CACHED, CacheStatus.STATUS_FAIL_CACHE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CacheStatus {
        String STATUS_NO_CACHE = "0";
        String STATUS_CACHING = "1";
        String STATUS_CACHED = "2";
        String STATUS_FAIL_CACHE = "3";

    }

}
