/*
 * Bridges Flutter method calls and app events to native Android screens, downloads and Flutter
 * notifications for a course list. Each public handler unwraps the JSON string in the call's
 * arguments into a MYFlutterMessage and reads its custom payload. Most handlers then open an
 * activity from the current activity, or else start a material or playback download. Playback
 * download state lives in static fields shared by all calls: loadCacheStatus creates the
 * PlaybackDownload instance that replayBtnPress, downloadPlayback and the event helpers later
 * read. Download progress, finish and failure, course status changes and list refreshes go back to
 * Flutter through sendEvent as named engine invocations.
 */
package com.vellerel.landiclassplatform.flutter.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.activity.InteractivePreviewActivity;
import com.vellerel.landiclassplatform.activity.MicroClassMobileActivity;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.activity.PreviewMobileActivity;
import com.vellerel.landiclassplatform.activity.TeachingMaterialActivity;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.CommonConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.MakeupEventsEntity;
import com.vellerel.landiclassplatform.entity.PreviewDataEntity;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.entity.RNHomeworkEntity;
import com.vellerel.landiclassplatform.entity.RNInteractivePreviewEntity;
import com.vellerel.landiclassplatform.entity.RNOldPreviewDicEntity;
import com.vellerel.landiclassplatform.event.EventMakeup;
import com.vellerel.landiclassplatform.event.EventSaveEvent;
import com.vellerel.landiclassplatform.flutter.FlutterMethodCall;
import com.vellerel.landiclassplatform.flutter.MYFlutterMessage;
import com.vellerel.landiclassplatform.flutter.MyFlutterEngineManager;
import com.vellerel.landiclassplatform.flutter.entity.RNClassListEntity;
import com.vellerel.landiclassplatform.flutter.event.CancelDownloadEvent;
import com.vellerel.landiclassplatform.flutter.event.RNHomeworkEvent;
import com.vellerel.landiclassplatform.flutter.event.RNRefreshClassEvent;
import com.vellerel.landiclassplatform.rn.util.IntFloatUtil;
import com.vellerel.landiclassplatform.global.download.playback.PlaybackDownload;
import com.vellerel.landiclassplatform.global.download.playback.SimplePlaybackDownloadListener;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDataManager;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDetailExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.ResultListener;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.tool.third.StatisticsOperator;
import com.vellerel.landiclassplatform.utils.CustomizedObjectTypeAdapter;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.NetworkUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.video.VideoDownloadManager;
import com.liulishuo.filedownloader.FileDownloader;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseModule {
    /**
     * Cache states as strings, sent to Flutter in the item's cacheStatus; replayBtnPress compares
     * against the same literal values "0" to "3".
     */
    public @interface CacheStatus {
        String STATUS_NO_CACHE = "0";
        String STATUS_CACHING = "1";
        String STATUS_CACHED = "2";
        String STATUS_FAIL_CACHE = "3";
    }

    private static final String TAG = "CourseModule";
    /**
     * Keys of the map sent with kDownloadProgress: the item is the course map from
     * canBePassedMapOfCommonResultEntity, and progress is a fraction from 0.0 to 1.0.
     */
    private static final String RN_TAG_ITEM = "item";
    private static final String RN_TAG_PROGRESS = "progress";

    /**
     * Class id of the playback whose download was last started; setCacheHistory uses it to report
     * that class as caching while a download is running.
     */
    private static String mCurrentDownloadId;
    /**
     * Last progress fraction sent to Flutter; shared by every download because it is static, so
     * the duplicate filter compares against whatever was sent most recently.
     */
    private static double lastProgress;
    /**
     * Assigned a fresh instance on every loadCacheStatus call; replayBtnPress, downloadPlayback,
     * startDownload and failureEvent all read this field, so loadCacheStatus must have run before
     * them.
     */
    private static PlaybackDownload mPlaybackDownload;
    /**
     * Replaced on every downloadPlayback call; the UI-thread runnable reads the field when it
     * runs, not the instance captured at creation.
     */
    private static PlaybackDetailExecutor mExecutor;
    /**
     * 记录最后一次点击进入回放的时间, 如果距离上一次点击时间小于CLICK_DELAY毫秒, 视为过快, 不让响应
     */
    private static long mLastPlaybackClickTime;

    /**
     * Throttle timestamp for gotoClass, kept apart from the playback and homework timestamps so
     * each action is throttled on its own.
     */
    private static long mLastGoToClassClickTime;
    /**
     * 记录最后一次作业点击时间
     */
    private static long mLastGoToHomeworkTime;
    /**
     * Holds the adapter built in gotoClass's UI runnable; each gotoClass call replaces it.
     */
    private static MainListAdapter mAdapter;

    /**
     * Minimum gap in uptime milliseconds between two accepted taps of the same action. Example: a
     * tap at 10000 ms is accepted, and a second tap at 10300 ms is dropped because 300 < 500.
     */
    private static final long CLICK_DELAY = 500L;


    public static void getUserConfig() {
        LogUtil.i(TAG, "Method getUserConfig");

    }

    /**
     * The name mentions wifi, but downloads also start on mobile data. That case only shows a
     * toast; only a missing network stops the download.
     */
    public static void downloadMaterialInWifi(FlutterMethodCall flutterMethodCall) {
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;
        // The raw arguments must be a JSON string; the cast fails on any other argument type.
        MYFlutterMessage message = gson.fromJson(((String) methodCall.arguments), MYFlutterMessage.class);
        ArrayList list = (ArrayList) message.custom;

        if (list == null) {
            LogUtil.e(TAG, "CourseModule Method list is null");
            return;
        }
        // The custom payload was parsed untyped, so it is written back to JSON and parsed again
        // with a TypeToken to get typed RNClassListEntity objects.
        String json = gson.toJson(list);
        List<RNClassListEntity> rnEntity = gson.fromJson(json,
                new TypeToken<List<RNClassListEntity>>() {

                }.getType());

        if (rnEntity == null) {
            LogUtil.e(TAG, "CourseModule Method downloadMaterialInWifi rnentity is null");
            return;
        }

        LogUtil.i(TAG, "CourseModule downloadMaterialInWifi\t" +
                "isWithoutWifiDownload:" + CommonConfig.isWithoutWifiDownload);

        // Needed as the runOnUiThread host and as the context for the network check and the
        // download manager.
        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "CourseModule Method downloadMaterialInWifi current activity is null");
            return;
        }

        LogUtil.i(TAG, "CourseModule downloadMaterialInWifi\t" +
                "NetworkUtil.isNetworkAvailable(currentActivity):" + NetworkUtil.isNetworkAvailable(currentActivity));
        // Network checks, toasts and queuing all run on the UI thread, after this method has
        // already returned.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isNetworkAvailable(currentActivity)) {
                    ToastUtil.showShortOnUiThread(mAppContext().getString(R.string.tip_no_network));
                    return;
                }

                LogUtil.i(TAG, "CourseModule run\tDeviceUtil.isWifiConnected():" + DeviceUtil.isWifiConnected());
                // Only a warning; execution continues to the download below.
                if (!DeviceUtil.isWifiConnected()) {
                    ToastUtil.showShortOnUiThread("您当前处在非wifi环境下哦");
                }

                // Queues every video of every course in the payload.
                startDownloadMaterial(currentActivity, rnEntity);
            }
        });
    }

    /**
     * Shares goToHomework's parsing and its throttle timestamp, so a tap on either one blocks the
     * other for CLICK_DELAY.
     */
    public static void goToCMC(FlutterMethodCall flutterMethodCall) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:goToCMC");
        goToHomework(flutterMethodCall);

    }

    public static void checkCameraPermission() {

    }

    public static void checkAudioPermission() {

    }

    /**
     * Opens the homework screen for one class. The payload is parsed first; the throttle timestamp
     * is updated only after the map check passes, so a call with a null map does not block the
     * next tap.
     */
    public static void goToHomework(FlutterMethodCall flutterMethodCall) {
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;

        MYFlutterMessage message = gson.fromJson(((String) methodCall.arguments), MYFlutterMessage.class);
        Map map = (Map) message.custom;
        if (map == null) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:goToHomework\tmap is null");
            return;
        }
        String json = gson.toJson(map);
        // Compares against the previous accepted homework tap; for example, taps 200 ms apart
        // result in one screen.
        if (SystemClock.uptimeMillis() - mLastGoToHomeworkTime < CLICK_DELAY) {
            LogUtil.i(TAG, "className:" + TAG + " methodName:goToHomework\tgo to homework twwo frequently:");
            return;
        }
        mLastGoToHomeworkTime = SystemClock.uptimeMillis();


        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:goToHomework\tcurrentActivity is null");
            return;
        }

        if (TextUtils.isEmpty(json)) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:goToHomework\tjson is null");
            return;
        }

        // The map is turned back into JSON so Gson can fill the typed entity; fields missing from
        // the payload stay null and are passed on as null extras.
        RNHomeworkEntity rnHomeworkEntity = gson.fromJson(json, RNHomeworkEntity.class);
        String classId = rnHomeworkEntity.classId;
        String source = rnHomeworkEntity.source;
        String status = rnHomeworkEntity.status;
        String url = rnHomeworkEntity.url;
        String type = rnHomeworkEntity.type;

        // 回到 Flutter 首页时据此查询作业闭环状态（FlutterEnterManager.checkRNHomeworkEvent）
        UserProfileManger.getInstance().setSaveRnHomeworkEventContent(new RNHomeworkEvent(type, classId, 0, 0, source));

        // NEW_TASK is needed because the intent is started from the application context, not from
        // the activity.
        Intent intent = new Intent(currentActivity, HomeworkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_TAG_HOMEWORK_URL", url);
        intent.putExtra("INTENT_TAG_CLASS_ID", classId);
        intent.putExtra("INTENT_TAG_SOURCE", source);
        intent.putExtra("INTENT_TAG_STATUS", status);
        intent.putExtra("INTENT_TAG_TYPE", type);
        MyApplication.getInstance().startActivity(intent);
    }

    /**
     * Opens an interactive H5 preview in a web activity. The device check runs before the payload
     * is inspected, so unsupported devices get the toast even when the payload is empty.
     */
    public static void gotoWebPreview(FlutterMethodCall flutterMethodCall) {
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;
        MYFlutterMessage message = gson.fromJson(((String) methodCall.arguments), MYFlutterMessage.class);
        Map map = (Map) message.custom;

        LogUtil.i(TAG, "className:" + TAG + " methodName:gotoWebPreview\t");

        boolean nonCompliantDeviceForH5 = DeviceUtil.nonCompliantDeviceForH5();
        LogUtil.i(TAG, "className:" + TAG + " methodName:gotoWebPreview\tis mobile device not support?:" + nonCompliantDeviceForH5);
        if (nonCompliantDeviceForH5) {
            LogUtil.i(TAG, "className:" + TAG + " methodName:gotoWebPreview nonCompliantDeviceForMobileH5");
            ToastUtil.showShortOnUiThread(MyApplication.getInstance().getString(R.string.string_mobile_interactive_not_support));

            return;
        }
        if (map == null) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:gotoWebPreview\tmap is null");
            return;
        }
        String json = gson.toJson(map);
        if (MyApplication.getInstance().getCurrentActivity() == null) {
            LogUtil.e(TAG, "Method gotoWebPreview current activity is empty");
            return;
        }

        if (TextUtils.isEmpty(json)) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:gotoWebPreview\tjson is null");
            return;
        }

        // mid is read only for the log line below; the activity receives the URL, source and class
        // id.
        RNInteractivePreviewEntity previewEntity = gson.fromJson(json, RNInteractivePreviewEntity.class);
        String classId = previewEntity.classId;
        String mid = previewEntity.mid;
        String previewUrl = previewEntity.preview_url;
        String source = previewEntity.source;

        // Unlike the other handlers, this starts the activity from the current activity, which is
        // looked up again here rather than kept in a local variable.
        Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), InteractivePreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TAG_HTML_URL", previewUrl);
        intent.putExtra("SOURCE", source);
        intent.putExtra("CLASS_ID", classId);
        MyApplication.getInstance().getCurrentActivity().startActivity(intent);


        LogUtil.i(TAG, "className:" + TAG + " methodName:gotoWebPreview\t" + "classId:" + classId + "\tmid:" + mid
                + "\tpreviewUrl:" + previewUrl + "\tsource:" + source);
    }


    /**
     * Takes no payload: it records a statistics event for course selection and then opens the
     * teaching material screen.
     */
    public static void gotoBookCourse() {
        LogUtil.i(TAG, "className:" + TAG + " methodName:gotoBookCourse");
        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "Method gotoBookCourse current activity is empty");
            return;
        }
        StatisticsOperator.getInstance().getDefault().vellerel1v1CourseSelection(currentActivity);
        Intent intent = new Intent(currentActivity, TeachingMaterialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        MyApplication.getInstance().startActivity(intent);
    }

    /**
     * Opens the older PDF and video preview. Materials are fetched again by mid in
     * startOldPreviewActivity; the payload only decides whether there is anything to show.
     */
    public static void gotoPreviewWithVideos(FlutterMethodCall flutterMethodCall) {
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;

        MYFlutterMessage message = gson.fromJson(((String) methodCall.arguments), MYFlutterMessage.class);
        Map map = (Map) message.custom;

        if (map == null) {
            LogUtil.e(TAG, "Method gotoPreviewWithVideos map should not be null");
            return;
        }

        String json = gson.toJson(map);
        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "Method gotoPreview current activity is empty");
            return;
        }
        if (TextUtils.isEmpty(json)) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:gotoPreviewWithVideos\tjson is empty");
            return;
        }
        // Gson reads untyped JSON numbers inside the Map as Double, so an id of 12 is written out
        // as 12.0. The ids and source are therefore passed through IntFloatUtil.getIntString
        // before being compared or forwarded.
        RNOldPreviewDicEntity rnOldPreviewDicEntity = new Gson().fromJson(json, RNOldPreviewDicEntity.class);
        PreviewDataEntity pdf = rnOldPreviewDicEntity.pdf;
        String classId = IntFloatUtil.getIntString(rnOldPreviewDicEntity.classId);
        String mid = IntFloatUtil.getIntString(rnOldPreviewDicEntity.mid);
        String source = IntFloatUtil.getIntString(rnOldPreviewDicEntity.source);

        // 补录点击
        if ("2".equals(source)) {
            LogUtil.i(TAG, "className:" + TAG + " methodName:gotoPreviewWithVideos\t" + "sourceString:" + source);
            sendMakeupPreviewEvents(classId);
        }

        LogUtil.i(TAG, "className:" + TAG + " methodName:gotoPreviewWithVideos\t" + "classId:" + classId + "\tmid:" + mid + "\tsource:" + source);

        // A non-null but empty video list counts as no videos, the same as null.
        List<PreviewDataEntity> videos = rnOldPreviewDicEntity.videos;

        // A preview opens when the pdf has a path or at least one video has one.
        if ((pdf != null && !TextUtils.isEmpty(pdf.path))
                || (videos != null && videos.size() != 0 && verified(videos))) {
            startOldPreviewActivity(currentActivity, classId, mid, source);
        } else {
            LogUtil.e(TAG, "className:" + TAG + " methodName:gotoPreviewWithVideos\t" + "pdf and videos is empty");
        }
    }

    /**
     * Opens the micro-class screen. Each of mid, classId and source is null when its key is
     * absent, and the numeric ones are normalized because Gson turns payload numbers into Double.
     */
    public static void gotoMicroClass(FlutterMethodCall flutterMethodCall) {
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;
        MYFlutterMessage message = gson.fromJson(((String) methodCall.arguments), MYFlutterMessage.class);
        Map map = (Map) message.custom;

        if (map == null) {
            LogUtil.e(TAG, "Method gotoMicroClass map should not be null");
            return;
        }
        String mid = map.get("mid") == null ? null : IntFloatUtil.getIntString(String.valueOf(map.get("mid")));
        String classId = map.get("classId") == null ? null : IntFloatUtil.getIntString(String.valueOf(map.get("classId")));
        String source = map.get("source") == null ? null : String.valueOf(map.get("source"));

        LogUtil.i(TAG, "className:" + TAG + " methodName:gotoMicroClass\t" + "mid:" + mid + "\tclassId:" + classId + "\tsource:" + source);
        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "Method gotoMicroClass current activity is empty");
            return;
        }
        String sourceFormat = IntFloatUtil.getIntString(String.valueOf(source));
        LogUtil.i(TAG, "className:" + TAG + " methodName:gotoMicroClass\t" + "sourceFormat:" + sourceFormat);
        // Records the micro-class entry with the normalized source before the activity starts.
        LogUtil.getDataUtil().dataMicroClassEnter(classId, mid, sourceFormat);

        Intent intent = new Intent(currentActivity, MicroClassMobileActivity.class);
        intent.putExtra("mid", IntFloatUtil.getIntString(mid));
        intent.putExtra("MICRO_CLASS_ID", IntFloatUtil.getIntString(classId));
        intent.putExtra("MICRO_SOURCE", sourceFormat);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        MyApplication.getInstance().startActivity(intent);

    }

    /**
     * Enters a live class through MainListAdapter's own entry logic. The throttle timestamp is
     * updated before the map check, so even a call with an empty payload blocks taps for
     * CLICK_DELAY.
     */
    public static void gotoClass(FlutterMethodCall flutterMethodCall) {
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;

        MYFlutterMessage message = gson.fromJson(((String) methodCall.arguments), MYFlutterMessage.class);
        Map map = (Map) message.custom;


        LogUtil.i(TAG, "Method gotoClass");

        if (SystemClock.uptimeMillis() - mLastGoToClassClickTime < CLICK_DELAY) {
            LogUtil.i(TAG, "CourseModule Method gotoClass go to class click too frequently");
            return;
        }
        mLastGoToClassClickTime = SystemClock.uptimeMillis();

        if (map == null) {
            LogUtil.e(TAG, "Method gotoClass map should not be null");
            return;
        }

        // The fields are normalized before use because the map round trip turns numbers into
        // doubles, as the comment below says.
        String json = gson.toJson(map);
        CommonResultEntity listEntity = gson.fromJson(json, CommonResultEntity.class);
        // when come from RN page,science num need get single number from API.
        listEntity.mid = IntFloatUtil.getIntString(listEntity.mid);
        listEntity.id = IntFloatUtil.getIntString(listEntity.id);
        // begin_time gets its own helper, unlike the id fields, so a double-formatted time is
        // converted separately.
        listEntity.begin_time = IntFloatUtil.getScienceCountMethod(listEntity.begin_time);

        LogUtil.i(TAG, "CourseModule gotoClass\t" +
                "convert json:" + gson.toJson(listEntity));

        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "CourseModule Method gotoClass MyApplication.getInstance().getCurrentActivity() is null");
            return;
        }

        // The adapter is built and used on the UI thread because it is constructed with the
        // activity and performs the navigation.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "CourseModule Method run");
                // A new adapter for each tap, flagged as coming from the Flutter side through
                // setIsRN before goToClass runs.
                mAdapter = new MainListAdapter(currentActivity);
                mAdapter.setIsRN(true);
                mAdapter.goToClass(listEntity);
            }
        });
    }

    /**
     * Replies to Flutter with the cache status of one playback item. The status is computed
     * locally by compareData, whatever cacheStatus the payload carried.
     */
    public static void loadCacheStatus(FlutterMethodCall flutterMethodCall) {
        // Replaces the shared PlaybackDownload on every call, so any listener set on the previous
        // instance no longer receives queries made through this field.
        mPlaybackDownload = new PlaybackDownload();
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;
        MYFlutterMessage message = gson.fromJson(((String) methodCall.arguments), MYFlutterMessage.class);
        Map map = (Map) message.custom;
        String json = gson.toJson(map);
        LogUtil.i(TAG, "CourseModule loadCacheStatus\tjson:" + json);
        CommonResultEntity rnPlaybackListEntity = gson.fromJson(json, CommonResultEntity.class);
        // A null progress history means nothing was ever cached, which forces status "0" without a
        // history lookup.
        compareData(rnPlaybackListEntity, mPlaybackDownload.getProgressHistory() == null);
        String cacheStatus = rnPlaybackListEntity.cacheStatus;
        // A null status becomes an empty string, so the reply always carries a string under the
        // cacheStatus key.
        result.success(new MYFlutterMessage("cacheStatus", cacheStatus == null ? "" : cacheStatus).castedString());

    }

    /**
     * The application context is used for string lookups so toasts do not depend on a live
     * activity.
     */
    static Context mAppContext() {
        return MyApplication.getInstance().getApplicationContext();
    }

    /**
     * Handles a tap on a playback item. Cached ("2"), uncached ("0") and failed ("3") items go to
     * downloadPlayback; caching ("1") items are ignored.
     */
    public static void replayBtnPress(FlutterMethodCall flutterMethodCall) {


        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;

        // A separate Gson with CustomizedObjectTypeAdapter registered for Map, List and
        // MYFlutterMessage is used here instead of the shared instance, and the arguments are read
        // as a plain map whose custom entry holds the item.
        CustomizedObjectTypeAdapter adapter = new CustomizedObjectTypeAdapter();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Map.class, adapter)
                .registerTypeAdapter(List.class, adapter)
                .registerTypeAdapter(MYFlutterMessage.class, adapter).create();

        Map<String, Object> resultMap = gson.fromJson(((String) methodCall.arguments), Map.class);
        Map map = (Map) resultMap.get("custom");

        LogUtil.i(TAG, "CourseModule Method replayBtnPress");


        // The playback throttle timestamp is also updated before the payload and download checks
        // below, so a rejected tap still starts a new 500 ms window.
        if (SystemClock.uptimeMillis() - mLastPlaybackClickTime < CLICK_DELAY) {
            LogUtil.i(TAG, "CourseModule Method replayBtnPress click playback frequently");
            return;
        }

        // 更新最后一次点击时间
        mLastPlaybackClickTime = SystemClock.uptimeMillis();


        if (map == null) {
            LogUtil.e(TAG, "CourseModule Method replayBtnPress map is null");
            return;
        }

        // Only one playback download at a time: while the shared PlaybackDownload reports a
        // download in progress, the tap only shows a toast.
        if (mPlaybackDownload.isDownloadNow()) {
            LogUtil.e(TAG, "CourseModule Method replayBtnPress 当前正在下载中");
            ToastUtil.showShortOnUiThread(mAppContext().getString(R.string.string_rn_playback_downloadging));
            return;
        }

        String json = gson.toJson(map);
        CommonResultEntity rnPlaybackListEntity = gson.fromJson(json, CommonResultEntity.class);
        LogUtil.i(TAG, "CourseModule replayBtnPress\t" +
                "rnPlaybackListEntity:" + rnPlaybackListEntity.toString()
        );
        String cacheStatus = rnPlaybackListEntity.cacheStatus;

        if (TextUtils.isEmpty(cacheStatus)) {
            LogUtil.e(TAG, "CourseModule Method replayBtnPress cacheStatus is empty");
            return;
        }

        // A cached item still goes through downloadPlayback, because that path opens the player
        // when the files are complete.
        if ("0".equals(cacheStatus) || "3".equals(cacheStatus) || "2".equals(cacheStatus)) {
            downloadPlayback(rnPlaybackListEntity, cacheStatus);
        } else if (cacheStatus.equals("1")) {
            LogUtil.i(TAG, "CourseModule Method replayBtnPress caching");
        } else {
            LogUtil.e(TAG, "CourseModule replayBtnPress\tcacheStatus:" + cacheStatus);
        }

    }



    /**
     * Fetches playback details for the class through a new executor, then either opens the player
     * or starts downloading the missing files.
     */
    private static void downloadPlayback(CommonResultEntity entity,
                                         String cacheStatus) {
        // The class id is set on the executor now, but the request itself is sent later from the
        // UI runnable.
        mExecutor = new PlaybackDetailExecutor();
        mExecutor.setClassId(entity.id);

        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "CourseModule Method downloadPlayback currentActivity is null");
            return;
        }

        // The network check, toasts and the executor request all run on the UI thread.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up again here because it may have changed since the outer
                // check.
                if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance().getCurrentActivity())) {
                    LogUtil.e(TAG, "CourseModule Method run no net work");
                    ToastUtil.showShortOnUiThread(mAppContext().getString(R.string.tip_no_network));
                    return;
                }

                // 已缓存的回放无需流量提示
                if (!"2".equals(cacheStatus) && !DeviceUtil.isWifiConnected()) {
                    LogUtil.w(TAG, "CourseModule Method run is mobile data");
                    ToastUtil.showShortOnUiThread(mAppContext().getString(R.string.string_java_no_wifi_download));
                }

                // The listener decides the next step from the URL set that PlaybackDataManager
                // holds after the fetch.
                mExecutor.get(MyApplication.getInstance().getCurrentActivity()
                        , new ResultListener<Boolean>() {
                            @Override
                            public void dataBack(Boolean isOk) {
                                // A false result stops silently; unlike dataFail, Flutter is not
                                // told about a failure.
                                if (!isOk) {
                                    LogUtil.w(TAG, "className:" + TAG
                                            + " methodName:dataBack\t" + "isOk:" + false);
                                    return;
                                }
                                Set<PlaybackDataManager.DownloadUrl> needDownloadUrlSet = PlaybackDataManager
                                        .getInstance().getNeedDownloadUrlSet();
                                // A null set ends the flow without any message to Flutter.
                                if (needDownloadUrlSet == null) {
                                    LogUtil.d(TAG, "needDownloadUrlSet");
                                    return;
                                }

                                // When isFull reports true, no download is needed and the recorded
                                // playback screen opens directly with the class id.
                                if (mPlaybackDownload.isFull()) {
                                    LogUtil.i(TAG, "下载完成，进入录屏回放界面");
                                    Intent intent = new Intent(MyApplication.getInstance(), PlaybackClassActivity.class);
                                    intent.putExtra("CLASS_ID", entity.id);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MyApplication.getInstance().startActivity(intent);
                                } else {
                                    // The id is recorded before the download starts, so a
                                    // loadCacheStatus query during the download reports this class
                                    // as caching.
                                    mCurrentDownloadId = entity.id;
                                    mPlaybackDownload.setDownloadData(needDownloadUrlSet, entity);
                                    startDownload(entity);

                                }

                            }

                            // A failed detail request is reported to Flutter with status "3", like
                            // a failed download.
                            @Override
                            public void dataFail(BaseEntity baseEntity, boolean isOk) {
                                LogUtil.e(TAG, "CourseModule dataFail\t" +
                                        "baseEntity.getErrorMsg:" + baseEntity.getErrorMsg());
                                failureEvent(entity);

                            }
                        });
            }
        });
    }

    /**
     * Saves the entity through the shared PlaybackDownload, then sends kDownloadProgress with the
     * item marked "3". This message has no progress key, unlike the progress and finish messages.
     */
    private static void failureEvent(CommonResultEntity entity) {
        PlaybackDownload mPlaybackDownload = CourseModule.mPlaybackDownload;
        // Runs before cacheStatus is set to failed below, so it saves the entity with the status
        // it had on arrival.
        mPlaybackDownload.saveDownloadStatus(Collections.singletonList(entity));
        Map map = new ArrayMap<String, Map>();
        // 下载失败
        entity.cacheStatus = CacheStatus.STATUS_FAIL_CACHE;


        // The map form of the entity is taken after the status change, so Flutter receives "3".
        map.put(RN_TAG_ITEM, canBePassedMapOfCommonResultEntity(entity));
        MYFlutterMessage message = new MYFlutterMessage();
        message.custom = map;
        CourseModule.sendEvent("kDownloadProgress", message.castedString());
    }


    /**
     * Attaches a listener to the shared PlaybackDownload, then starts the transfer; progress,
     * success and failure are each forwarded to Flutter as kDownloadProgress.
     */
    private static void startDownload(CommonResultEntity entity) {

        LogUtil.i(TAG, "CourseModule Method startDownload");
        // 开始下载
        mPlaybackDownload.setPlaybackDownloadListener(new SimplePlaybackDownloadListener() {
            @Override
            public void onProgress(double progress) {
                // The listener reports progress on a 0-100 scale, and Flutter expects a fraction;
                // for example, 37 becomes 0.37.
                CourseModule.downloadProgressEvent(progress / 100.0, entity);
            }

            @Override
            public void onSuccess() {
                // 保存状态
                mPlaybackDownload.saveDownloadStatus(Collections.singletonList(entity));
                //通知前台消息已经下载完成~
                CourseModule.downloadFinishEvent(entity);


            }

            @Override
            public void onFailure(Throwable e) {
                failureEvent(entity);
            }
        });
        // The listener must be set before this call so that early callbacks are not lost.
        mPlaybackDownload.startDownload();
    }


    /**
     * Sends the final kDownloadProgress message with progress 1.0 and the item marked "2", after
     * onSuccess has saved the status.
     */
    private static void downloadFinishEvent(CommonResultEntity entity) {
        Map map = new ArrayMap<String, Map>();
        //下载完毕
        entity.cacheStatus = CacheStatus.STATUS_CACHED;

        // Sends a fixed 1.0, so Flutter shows a full bar even if the last progress callback was
        // lower.
        map.put(RN_TAG_PROGRESS, 1.0);
        map.put(RN_TAG_ITEM, canBePassedMapOfCommonResultEntity(entity));

        MYFlutterMessage message = new MYFlutterMessage();
        message.custom = map;

        CourseModule.sendEvent("kDownloadProgress", message.castedString());

    }

    /**
     * Sends one progress message per distinct value and marks the item as caching. Any exception
     * is logged instead of thrown, so a bad item cannot break the download listener.
     */
    private static void downloadProgressEvent(double progress, CommonResultEntity entity) {

        try {
            // 过滤掉重复的进度使RN 只做必要的页面渲染
            double localProgress = progress;
            // An exact double comparison against the last value sent. Example: callbacks 0.37,
            // 0.37, 0.38 produce two messages.
            if (lastProgress == localProgress) {
                return;
            }
            lastProgress = localProgress;

            LogUtil.i(TAG, "CourseModule downloadProgressEvent\t" +
                    "rnProgress:" + lastProgress);
            Map map = new HashMap<String, Map>();
            //正在下载中
            entity.cacheStatus = CacheStatus.STATUS_CACHING;
            // lastProgress already holds the new value here, so the message carries the current
            // progress.
            map.put(RN_TAG_PROGRESS, lastProgress);


            map.put(RN_TAG_ITEM, canBePassedMapOfCommonResultEntity(entity));

            MYFlutterMessage message = new MYFlutterMessage();
            message.custom = map;
            CourseModule.sendEvent("kDownloadProgress", message.castedString());
        } catch (Exception e) {
            LogUtil.e(TAG, "CourseModule Method downloadProgressEvent:" + LogUtil.getStackTraceString(e));
        }
    }


    /**
     * The shared parser for every handler except replayBtnPress and gotoPreviewWithVideos, which
     * build their own.
     */
    private static final Gson gson = new Gson();

    /**
     * 把 CommonResultEntity 转成 Map，id 转为整数，以便传递给 Flutter 做状态控制。
     * @param entity
     * @return
     */
    private static Map canBePassedMapOfCommonResultEntity(CommonResultEntity entity) {
        // A round trip through JSON turns the entity's fields into map entries; numeric values
        // come back as Double, like all untyped Gson numbers.
        Map itemMap = gson.fromJson(gson.toJson(entity), Map.class);
        // Replaces the string id with an int from NumberUtil.toInt; for example, "1024" is sent as
        // 1024.
        itemMap.put("id", NumberUtil.toInt(entity.id));

        return itemMap;
    }

    /**
     * Responds to a cancel event by pausing every FileDownloader task on the UI thread, not only
     * the playback download.
     */
    public static void cancelDownloadEvent(CancelDownloadEvent cancelDownloadEvent) {
        LogUtil.i(TAG, "CourseModule Method cancelDownloadEvent");
        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "CourseModule Method downloadPlayback currentActivity is null");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "CourseModule Method  CancelDownloadEvent run");
                FileDownloader.getImpl().pauseAll();
            }
        });

    }

    /**
     * Asks Flutter to reload the course list; no argument is sent.
     */
    public static void rnRefreshClassEvent(RNRefreshClassEvent rnRefreshClassEvent) {
        LogUtil.i(TAG, "className:" + TAG + " methodName\t" + "RNRefreshClassEvent");
        CourseModule.sendEvent("kRefreshCourseList", null);

    }

    /**
     * Reports a course's completion state to Flutter as kCourseStatusChange, with finalStatus sent
     * as "1" or "0".
     */
    public static void eventSaveEvent(EventSaveEvent eventSaveEvent) {
        LogUtil.i(TAG, "className:" + TAG + " methodName EventSaveEvent \t");

        if (eventSaveEvent == null) {
            return;
        }
        String classId = eventSaveEvent.classId;
        int first = eventSaveEvent.layoutPosition;
        int last = eventSaveEvent.itemPosition;
        String source = eventSaveEvent.source;
        String type = eventSaveEvent.type;
        boolean finalStatus = eventSaveEvent.finalStatus;

        // Only classId, type and finalStatus go into the message; the positions and source read
        // above are not sent.
        Map map = new ArrayMap<String, Map>();
        map.put("classId", classId);
        map.put("type", type);
        map.put("finalStatus", finalStatus ? "1" : "0");
        MYFlutterMessage message = new MYFlutterMessage();
        message.custom = map;

        sendEvent("kCourseStatusChange", message.castedString());
    }

    /**
     * Same kCourseStatusChange message as eventSaveEvent, with isFinish mapped to "1" or "0".
     */
    public static void eventMakeup(EventMakeup eventMakeup) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:onEvent\tEventMakeup");
        if (eventMakeup == null) {
            return;
        }
        boolean result = eventMakeup.isFinish;
        int first = eventMakeup.position;
        int last = eventMakeup.itemPosition;
        String classId = eventMakeup.classId;
        String source = eventMakeup.source;
        String type = eventMakeup.type;
        Map map = new ArrayMap<String, Map>();
        map.put("classId", classId);
        map.put("type", type);
        map.put("finalStatus", result ? "1" : "0");
        MYFlutterMessage message = new MYFlutterMessage();
        message.custom = map;
        sendEvent("kCourseStatusChange", message.castedString());
    }

    /**
     * Returns the stored download history, or a new empty list when the stored one is null or
     * empty, so callers can iterate without a null check.
     */
    private static List<DownloadHistoryProgressEntity> getProgressHistory() {
        List<DownloadHistoryProgressEntity> imageFileList = UserProfileManger
                .getInstance().getDownloadProgress();
        if (imageFileList == null || imageFileList.size() == 0) {
            imageFileList = new ArrayList<>();
        }
        return imageFileList;
    }

    /**
     * Sets cacheStatus from the shared download history. A matching class that is downloading
     * right now is "1", an entry with status 1 is "2", any other match is "0", and a class with no
     * entry is "0".
     */
    private static void setCacheHistory(CommonResultEntity rnPlaybackListEntity) {
        boolean exist = false;
        String checkClassId = rnPlaybackListEntity.id;
        // The loop does not stop at the first match, so when several entries share the class id,
        // the last one decides the status.
        for (DownloadHistoryProgressEntity downloadHistoryProgressEntity : mPlaybackDownload.getProgressHistory()) {
            if (TextUtils.equals(checkClassId, downloadHistoryProgressEntity.classId)) {
                exist = true;
                // Checked first, so a class that is being downloaded reports "1" even if its
                // history entry already says status 1.
                if (mPlaybackDownload.isDownloadNow() && !TextUtils.isEmpty(mCurrentDownloadId)
                        && TextUtils.equals(mCurrentDownloadId, checkClassId)) {
                    rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_CACHING;
                } else if (downloadHistoryProgressEntity.status == 1) {
                    rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_CACHED;
                } else {
                    rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_NO_CACHE;

                }
            }
        }
        // Example: a history with only class 7 and a query for class 9 gives "0".
        if (!exist) {
            rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_NO_CACHE;


        }
    }


    /**
     * Courses without materials or without a video list are skipped with a log line; the rest are
     * queued one course at a time.
     */
    private static void startDownloadMaterial(Activity currentActivity, List<RNClassListEntity> list) {
        LogUtil.i(TAG, "CourseModule Method startDownloadMaterial");

        for (RNClassListEntity listEntity : list) {
            RNClassListEntity.MaterialsBean materials = listEntity.materials;
            if (materials == null) {
                LogUtil.e(TAG, "CourseModule Method startDownloadMaterial materials is null");
                continue;
            }
            List<RNClassListEntity.MaterialsBean.VideosBean> videosBeans = materials.videos;
            if (videosBeans == null) {
                LogUtil.e(TAG, "CourseModule Method startDownloadMaterial videosBeans is null");
                continue;
            }
            downloadMaterial(currentActivity, videosBeans);

        }
    }

    /**
     * Queues each video through VideoDownloadManager and records the address used under the video
     * id in VideoAddressManager.
     */
    private static void downloadMaterial(Activity currentActivity, List<RNClassListEntity.MaterialsBean.VideosBean> videosBeans) {

        for (RNClassListEntity.MaterialsBean.VideosBean videoEntity : videosBeans) {
            // The smaller video_sm URL is preferred; the full video URL is used only when video_sm
            // is empty.
            if (TextUtils.isEmpty(videoEntity.video_sm)) {
                LogUtil.e(TAG, "id:" + videoEntity.id + " video_sm is null");
                LogUtil.i(TAG, "MainListAdapter setVideoUrl\t" +
                        "videoEntity.video:" + videoEntity.video);
                VideoAddressManager.getInstance().put(videoEntity.id, videoEntity.video);
                VideoDownloadManager.getInstance().addPath(currentActivity, videoEntity.video);
            } else {
                LogUtil.i(TAG, "MainListAdapter setVideoUrl\t" +
                        "videoEntity.video_sm:" + videoEntity.video_sm);
                VideoAddressManager.getInstance().put(videoEntity.id, videoEntity.video_sm);
                VideoDownloadManager.getInstance().addPath(currentActivity, videoEntity.video_sm);

            }
        }

    }

    /**
     * Fetches the old-format preview materials by mid and opens the mobile preview with them. The
     * activity is used only as the intent's source context; the start goes through the
     * application.
     */
    private static void startOldPreviewActivity(Activity currentActivity, String classId, String mid, String source) {

        // Asynchronous; the preview screen opens only when the response has a non-null data block.
        Apis.getInstance().getOldVersionPreviewMaterials(MyApplication.getInstance(),
                mid,
                new AsyncHttpClientUtil.RestResponseHandler<PreviewOldMaterialsEntity>() {
                    @Override
                    public void onSuccess(PreviewOldMaterialsEntity previewOldMaterialsEntity) {
                        if (previewOldMaterialsEntity == null) {
                            LogUtil.e(TAG, "className:" + TAG
                                    + "\tstartOldPreviewActivity previewOldMaterialsEntity is null");
                            return;
                        }

                        PreviewOldMaterialsEntity.Data data = previewOldMaterialsEntity.data;
                        if (data == null) {
                            LogUtil.e(TAG, "className:" + TAG
                                    + " startOldPreviewActivity data is null");
                            return;
                        }
                        LogUtil.i(TAG, "className:" + TAG + " methodName:onSuccess"
                                + "\t" + "go to old preview");

                        // The data block is sent to the activity as a JSON string extra rather
                        // than as an object.
                        String json = new Gson().toJson(data);
                        Intent intent = new Intent(currentActivity, PreviewMobileActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("TAG_PREVIEW_PAD_DATA", json);
                        intent.putExtra("class_id", classId);
                        intent.putExtra("mid", mid);
                        intent.putExtra("source", source);
                        MyApplication.getInstance().startActivity(intent);


                    }

                    // After the base handler runs, the user gets a retry toast; no preview screen
                    // opens.
                    @Override
                    public void onFailed(BaseEntity baseEntity) {
                        super.onFailed(baseEntity);
                        ToastUtil.showShort("数据加载失败请重试");
                        LogUtil.e(TAG, "className:" + TAG
                                + " methodName:onFailed" + "\t" + baseEntity.getErrorMsg());
                    }
                });


    }

    /**
     * Records a makeup event for the class with the fixed type "2". Only success is logged;
     * failures use the default handler behaviour.
     */
    private static void sendMakeupPreviewEvents(String classId) {
        Apis.getInstance().saveMakeUpEvents(MyApplication.getInstance(),
                "2",
                classId, new AsyncHttpClientUtil.RestResponseHandler<MakeupEventsEntity>() {
                    @Override
                    public void onSuccess(MakeupEventsEntity makeupEventsEntity) {
                        LogUtil.i(TAG, "className:" + TAG + " methodName:sendMakeupPreviewEvents"
                                + " onSuccess" + "\t" + "sendMakeupPreviewEvents 打点成功");
                    }
                });
    }

    /**
     * True as soon as any video has a non-empty path; an empty list gives false.
     */
    private static boolean verified(List<PreviewDataEntity> videos) {
        for (PreviewDataEntity video : videos) {
            if (!TextUtils.isEmpty(video.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalizes the numeric fields, which arrive as doubles after the map round trip, and then
     * sets cacheStatus. With no history it is always "0"; otherwise setCacheHistory decides.
     */
    private static void compareData(CommonResultEntity rnPlaybackListEntity, boolean isEmpty) {

        LogUtil.i(TAG, "CourseModule loadCacheStatus\t:" + rnPlaybackListEntity.toString());
        CommonMaterialEntity materials = rnPlaybackListEntity.materials;
        // materials is optional in the payload; only its mid is normalized, and only when it is
        // present.
        if (materials != null) {
            materials.mid = IntFloatUtil.getIntString(materials.mid);
        }
        rnPlaybackListEntity.has_play_back_video = IntFloatUtil.getIntString(rnPlaybackListEntity.has_play_back_video);


        rnPlaybackListEntity.mt_type = IntFloatUtil.getIntString(rnPlaybackListEntity.mt_type);
        rnPlaybackListEntity.begin_time = IntFloatUtil.getScienceCountMethod(rnPlaybackListEntity.begin_time);
        rnPlaybackListEntity.id = IntFloatUtil.getIntString(rnPlaybackListEntity.id);


        // The id is normalized before this point, which matters because setCacheHistory matches
        // history entries by comparing id strings.
        if (isEmpty) {
            rnPlaybackListEntity.cacheStatus = CacheStatus.STATUS_NO_CACHE;
        } else {

            setCacheHistory(rnPlaybackListEntity);
            LogUtil.d(TAG, "CourseModule compareData\t" +
                    " rnPlaybackListEntity:" + rnPlaybackListEntity);
        }
    }


    /**
     * 使用Method Name 触发消息
     */
    private static void sendEvent(String eventName, @Nullable String argument) {
        LogUtil.i(TAG, "Method sendEvent" + "eventName: " + eventName);
        // Every native-to-Flutter notification in this class goes through this call with the same
        // engine id string; argument may be null, as for kRefreshCourseList.
        MyFlutterEngineManager.invoke(eventName, argument, "com.global.engine", null);

    }
}
