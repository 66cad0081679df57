/*
 * Builds and sends the app's HTTP requests to its server. Most methods fill a fresh
 * LogRequestParams with the call's fields, join ApisInterface.Api.getPrefix() to an endpoint path
 * constant, and pass the URL, the parameters, the entity class the reply is parsed into and the
 * caller's handler to AsyncHttpClientUtil.getBeforeLogin or postBeforeLogin. Two methods use an
 * absolute address instead, and three forward RequestParams built by the caller. Every method
 * returns void, so results reach the caller only through the handler. Values such as source, OS
 * version, app version, device id and the clock are read fresh on each call, and getInstance hands
 * out one lazily created shared object.
 */
package com.vellerel.landiclassplatform.http;

import android.content.Context;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.CommonServerConfig;
import com.vellerel.landiclassplatform.entity.AppUpdateEntity;
import com.vellerel.landiclassplatform.entity.AttendExpClassEntity;
import com.vellerel.landiclassplatform.entity.BackgroundImageEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CheckUserCanBookClsEntity;
import com.vellerel.landiclassplatform.entity.ClassHistoryEntity;
import com.vellerel.landiclassplatform.entity.IsBoughtEntity;
import com.vellerel.landiclassplatform.entity.LessonCloseLoopStateEntity;
import com.vellerel.landiclassplatform.entity.LessonEventEntity;
import com.vellerel.landiclassplatform.entity.ListCartoonThemeEntity;
import com.vellerel.landiclassplatform.entity.ListCartoonUnitEntity;
import com.vellerel.landiclassplatform.entity.LoginEntity;
import com.vellerel.landiclassplatform.entity.MainClassCheckDataEntity;
import com.vellerel.landiclassplatform.entity.MainClassListDataEntity;
import com.vellerel.landiclassplatform.entity.MakeupClassEntity;
import com.vellerel.landiclassplatform.entity.MakeupEventsEntity;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.entity.MedalsToBePicked;
import com.vellerel.landiclassplatform.entity.MicroLessonEntity;
import com.vellerel.landiclassplatform.entity.MinorHomeEntity;
import com.vellerel.landiclassplatform.entity.MobileUploadToServerEntity;
import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.entity.PlaybackListEntity;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.entity.RNAppRouteConfigEntity;
import com.vellerel.landiclassplatform.entity.TeachingAvailableEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageDetailEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialPackageThemeEntity;
import com.vellerel.landiclassplatform.entity.TeachingSlotsEntity;
import com.vellerel.landiclassplatform.entity.TokenEntity;
import com.vellerel.landiclassplatform.entity.UpdateMainClassListDataEntity;
import com.vellerel.landiclassplatform.entity.VerifyTimeNowEntity;
import com.vellerel.landiclassplatform.entity.WaitingClassEntity;
import com.vellerel.landiclassplatform.entity.WebToTeacherChooseEntity;
import com.vellerel.landiclassplatform.rn.ChannelManager;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.DateUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.MetaUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.RequestParams;

/**
 * Implements ApisInterface with one method per endpoint. Each method only starts the request; its
 * outcome reaches the handler passed in, parsed as the entity class that method names.
 */
public class Apis implements ApisInterface {
    private static final String TAG = "Apis";
    /**
     * Holds the shared instance. getInstance creates it lazily and never replaces it afterwards.
     */
    private static Apis instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * declared return type is ApisInterface, so callers see only the interface methods.
     */
    public static ApisInterface getInstance() {
        if (instance == null) {
            instance = new Apis();
        }
        return instance;
    }

    /**
     * Password login: sends the credentials with a description of the device and app (source, OS
     * version code, app version, device id) plus fixed values for sdk_type and sdk_list_v2. The
     * reply is parsed as LoginEntity.
     */
    @Override
    public void login(Context context, String username, String password, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("username", username);
        params.put("password", password);
        // Read from MyApplication at call time rather than cached here, so a change to the
        // application's source shows up in the next request.
        params.put("source", MyApplication.getInstance().getSource());
        params.put("os", DeviceUtil.getDeviceVersionCode());
        params.put("version", AppInfosUtil.getAPPVersion());
        // These are fixed literals. The same "1,5" string also goes out from getClassInfo,
        // updateVersion and loginBySms, while sdk_type is sent only from here.
        params.put("sdk_type", 2);
        params.put("deviceId", DeviceUtil.getDeviceId());
        params.put("sdk_list_v2", "1,5");
        // getPrefix() is evaluated on every request, so the prefix in effect at call time is the
        // one used.
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_LOGIN, params, LoginEntity.class, handler);
    }

    /**
     * Fetches booked classes for a window. days is fixed at 7, so the caller cannot change the
     * span.
     */
    @Override
    public void getBookedClassList(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // The date is derived by DateUtil.getStartTimeOfDay from the current clock, so the same
        // call made on different days sends different values.
        params.put("date", DateUtil.getStartTimeOfDay(System.currentTimeMillis()));
        params.put("days", 7);
        // Carries the device time-zone offset as DateUtil reports it, so identical calls from
        // devices in different zones differ in this field.
        params.put("gmt_offset", DateUtil.getTimeZoneOffSet());
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_BOOKED_CLASS, params, MainClassListDataEntity.class, handler);
    }

    /**
     * Looks up one class by id, which is sent under cid. client_local_ts is the device clock in
     * milliseconds since the epoch, read when this method runs.
     */
    @Override
    public void getClassInfo(Context context, String classId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("cid", classId);
        params.put("sdk_list_v2", "1,5");
        params.put("client_local_ts", System.currentTimeMillis());
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_CLASS_INFO, params, MainClassCheckDataEntity.class, handler);
    }

    /**
     * Sends sid, source and class_id unchanged. Unlike most methods here, source comes from the
     * caller rather than from MyApplication, so the two values can differ.
     */
    @Override
    public void updateClassInfo(Context context, String sid, String source, String classId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("sid", sid);
        params.put("source", source);
        params.put("class_id", classId);
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_UPDATE_CLASS_INFO, params, UpdateMainClassListDataEntity.class, handler);
    }

    /**
     * Posts a like for teacher tid on class classId. The reply is parsed as
     * UpdateMainClassListDataEntity, the same type that updateClassInfo and regCheck use.
     */
    @Override
    public void clickLike(Context context, String classId, String tid, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("tid", tid);
        params.put("class_id", classId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_CLICK_LIKE, params, UpdateMainClassListDataEntity.class, handler);
    }

    /**
     * Logs the current user id from UserProfileManger at debug level before building the request.
     * The only field sent is source, and the id is not part of the request.
     */
    @Override
    public void appUpdate(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogUtil.d(TAG, UserProfileManger.getInstance().getId());
        LogRequestParams params = new LogRequestParams();
        params.put("source", MyApplication.getInstance().getSource());
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_APP_UPDATE, params, AppUpdateEntity.class, handler);
    }

    /**
     * Posts the caller's RequestParams exactly as given, with no fields added here. Any file parts
     * or other fields must already be in params when this is called.
     */
    @Override
    public void uploadFile(Context context, RequestParams params, AsyncHttpClientUtil.RestResponseHandler handler) {
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_FILE_POST_URL, params, BaseEntity.class, handler);
    }

    /**
     * classId goes through Integer.parseInt before anything is sent, so class_id goes out as an
     * int. For example, "42" becomes 42, while null, "" or "4a" throws NumberFormatException from
     * this method and no request is made.
     */
    @Override
    public void evaluateCommit(Context context, String classId, int score, String comment, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("class_id", Integer.parseInt(classId));
        params.put("score", score);
        params.put("comment", comment);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_EVALUATE_COMMIT, params, BaseEntity.class, handler);
    }

    /**
     * isBought and getConfigureAll both send only source and parse the reply as IsBoughtEntity.
     * They differ only in the endpoint path.
     */
    @Override
    public void isBought(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("source", MyApplication.getInstance().getSource());
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_ISBOUGHT, params, IsBoughtEntity.class, handler);
    }

    @Override
    public void getConfigureAll(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("source", MyApplication.getInstance().getSource());
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_CONFIGURE_ALL, params, IsBoughtEntity.class, handler);
    }

    /**
     * key is sent as the keys field and also selects the reply type from CommonServerConfig's
     * class map.
     */
    @Override
    public void getConfigByKey(Context context, String key, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("keys", key);
        Class clazz = (Class) CommonServerConfig.getInstance().getClassByString().get(key);
        // When the map has no entry for key, clazz is null. The log line then prints BaseEntity's
        // simple name, while clazz itself, still null, is what the next line passes to
        // getBeforeLogin.
        LogUtil.i(TAG, "getConfigByKey\tclazz:" + (null == clazz ? BaseEntity.class.getSimpleName() : clazz.getSimpleName()));
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_CONFIGURE_BY_KEY, params, clazz, handler);
    }

    /**
     * Like uploadFile, this forwards the caller-built params unchanged with nothing added, and the
     * reply is parsed as UpdateMainClassListDataEntity.
     */
    @Override
    public void regCheck(Context context, RequestParams params, AsyncHttpClientUtil.RestResponseHandler handler) {
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_REG_CHECK, params, UpdateMainClassListDataEntity.class, handler);
    }

    /**
     * Posts mobile and action exactly as the caller gives them, with no checking here, and parses
     * the reply as BaseEntity.
     */
    @Override
    public void resend(Context context, String mobile, String action, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("mobile", mobile);
        params.put("action", action);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_RESEND, params, BaseEntity.class, handler);
    }

    /**
     * Completes registration with password and verify. The channel string is the app meta-data
     * value for UMENG_CHANNEL read by MetaUtil, and ChannelManager maps it to an int.
     */
    @Override
    public void regSubmit(Context context, String password, String verify, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        String umengChannel = MetaUtil.getAppMetaData(context, "UMENG_CHANNEL");
        int channelId = ChannelManager.getInstance().getChannelId(umengChannel);
        LogUtil.i(TAG, "regSubmit\tchannelId:" + channelId);
        params.put("password", password);
        params.put("verify", verify);
        // The int is logged first and then sent as its decimal string: a channel id of 12 goes out
        // as "12".
        params.put("know_us", String.valueOf(channelId));//区分注册渠道
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_REG_SUBMIT, params, BaseEntity.class, handler);
    }

    /**
     * Posts mobile and verify to the reset-prepare path. resetPasswordSubmit posts password and
     * verify to a separate path and carries no mobile.
     */
    @Override
    public void resetPasswordPrepare(Context context, String mobile, String verify, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("mobile", mobile);
        params.put("verify", verify);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_RESETPASSWORDPREPARE, params, BaseEntity.class, handler);
    }

    @Override
    public void resetPasswordSubmit(Context context, String password, String verify, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("password", password);
        params.put("verify", verify);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_RESETPASSWORDSUBMIT, params, BaseEntity.class, handler);
    }

    /**
     * Sends an empty parameter set by GET and parses the reply as PlaybackListEntity.
     */
    @Override
    public void getPlaybackList(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_PLAYBACK_LIST, new LogRequestParams(), PlaybackListEntity.class, handler);
    }

    /**
     * Uses the same Integer.parseInt conversion as evaluateCommit. A non-numeric classId throws
     * before any request; otherwise class_id goes out as an int along with the app source.
     */
    @Override
    public void getPlaybackDetail(Context context, String classId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("class_id", Integer.parseInt(classId));
        params.put("source", MyApplication.getInstance().getSource());
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_POST_PLAYBACK_PLAY, params, PlaybackDetailEntity.class, handler);
    }

    /**
     * Posts only the device clock, in milliseconds since the epoch and read when this method runs,
     * and parses the reply as VerifyTimeNowEntity. getClassInfo sends the same client_local_ts
     * field.
     */
    @Override
    public void verifyTimeNow(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("client_local_ts", System.currentTimeMillis());
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_TIME_NOW, params, VerifyTimeNowEntity.class, handler);
    }

    /**
     * Sends the OS version code, app version, source and the fixed sdk list. This is the set login
     * sends, minus the credentials, sdk_type and deviceId.
     */
    @Override
    public void updateVersion(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("os", DeviceUtil.getDeviceVersionCode());
        params.put("version", AppInfosUtil.getAPPVersion());
        params.put("source", MyApplication.getInstance().getSource());
        params.put("sdk_list_v2", "1,5");
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_UPDATE_VERSION, params, BaseEntity.class, handler);
    }

    /**
     * jsonStr is sent unchanged as the single field json_str. It is neither parsed nor checked
     * here, so whatever text the caller builds reaches the server as it is.
     */
    @Override
    public void studentKV(Context context, String jsonStr, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("json_str", jsonStr);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_KV, params, BaseEntity.class, handler);
    }

    /**
     * Follows the same pass-through pattern: data goes out unchanged as one field.
     */
    @Override
    public void openMouthUpload(Context context, String data, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("data", data);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_OPEN_MOUTH, params, BaseEntity.class, handler);
    }

    @Override
    public void getClassList(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // platform is fixed at 1, and getClassHistory sends the same value.
        params.put("platform", 1);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_CLASS_LIST, params, WaitingClassEntity.class, handler);
    }

    @Override
    public void getClassHistory(Context context, int page, int pageSize, AsyncHttpClientUtil.RestResponseHandler handler) {
        // page is sent exactly as given, with no range check here.
        LogRequestParams params = new LogRequestParams();
        params.put("platform", 1);
        params.put("page", page);
        params.put("page_size", 20);//页面数量写死为20
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_CLASS_HISTORY, params, ClassHistoryEntity.class, handler);
    }

    /**
     * SMS login: sends verify with the same source, OS, version and sdk_list_v2 fields as login,
     * but no username, password, sdk_type or deviceId. The reply shares LoginEntity with login.
     */
    @Override
    public void loginBySms(Context context, String verify, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("verify", verify);
        params.put("source", MyApplication.getInstance().getSource());
        params.put("os", DeviceUtil.getDeviceVersionCode());
        params.put("version", AppInfosUtil.getAPPVersion());
        params.put("sdk_list_v2", "1,5");
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_LOGIN_BY_SMS, params, LoginEntity.class, handler);
    }

    @Override
    public void sendVerificationCode4Login(Context context, String verify, String mobile, AsyncHttpClientUtil.RestResponseHandler handler) {
        // Posts both verify and mobile. loginBySms later sends verify alone, without mobile.
        LogRequestParams params = new LogRequestParams();
        params.put("verify", verify);
        params.put("mobile", mobile);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_SEND_VERIFICATION_CODE4_LOGIN, params, BaseEntity.class, handler);
    }

    /**
     * 获取小课堂信息
     *
     * @param context
     * @param handler
     */
    @Override
    public void getMicroLesson(Context context, String microLessonId, AsyncHttpClientUtil.RestResponseHandler handler) {
        // Sends the lesson id under mid, together with the app version and source, and parses the
        // reply as MicroLessonEntity.
        LogRequestParams params = new LogRequestParams();
        params.put("mid", microLessonId);
        params.put("version", AppInfosUtil.getAPPVersion());
        params.put("source", MyApplication.getInstance().getSource());
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_MICRO_LESSON, params, MicroLessonEntity.class, handler);
    }

    @Override
    public void saveMakeUpEvents(Context context, String type, String classId, AsyncHttpClientUtil.RestResponseHandler handler) {
        // type and classId go out as strings exactly as given, plus the app source.
        // saveLessonEvents posts the same type and class_id fields to another path without source.
        LogRequestParams params = new LogRequestParams();
        params.put("type", type);
        params.put("source", MyApplication.getInstance().getSource());
        params.put("class_id", classId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_SAVE_MAKEUP_EVENTS, params, MakeupEventsEntity.class, handler);
    }

    @Override
    public void getMakeUpLessons(Context context, int page, int pageSize, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // This endpoint's page-size field is named pagesize, without the underscore
        // getClassHistory uses. The pageSize argument is sent as given.
        params.put("page", page);
        params.put("pagesize", pageSize);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_MAKEUP_LESSON, params, MakeupClassEntity.class, handler);
    }

    @Override
    public void getAppBgImages(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        // getAppBgImages, getMinorHomePageData, getAppRouteConfig, getMedalToBePicked,
        // getAvailableCourseSets, checkUserCanBookCls, listCartoonTheme and getLoginToken each
        // post an empty parameter set. Only the path and the reply type differ among them.
        LogRequestParams params = new LogRequestParams();
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_APP_BG_IMAGES, params, BackgroundImageEntity.class, handler);
    }

    @Override
    public void getMinorHomePageData(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_MINOR_HOME_PAGE_DATA, params, MinorHomeEntity.class, handler);
    }

    @Override
    public void getOldVersionPreviewMaterials(Context context, String mid, AsyncHttpClientUtil.RestResponseHandler handler) {
        // mid is passed through unchanged, and the reply is parsed as PreviewOldMaterialsEntity.
        LogRequestParams params = new LogRequestParams();
        params.put("mid", mid);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_OLD_VERSION_PREVIEW_MATERIALS, params, PreviewOldMaterialsEntity.class, handler);
    }

    @Override
    public void getLessonCloseLoopState(Context context, String classId, String isMakeup, AsyncHttpClientUtil.RestResponseHandler handler) {
        // classId and isMakeup are both strings sent unchanged. There is no numeric conversion
        // here as in evaluateCommit, so any text the caller gives reaches the server.
        LogRequestParams params = new LogRequestParams();
        params.put("class_id", classId);
        params.put("is_makeup", isMakeup);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_LESSON_CLOSE_LOOP_STATE, params, LessonCloseLoopStateEntity.class, handler);
    }

    @Override
    public void saveLessonEvents(Context context, String type, String classId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("type", type);
        params.put("class_id", classId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_SAVE_LESSON_EVENTS, params, LessonEventEntity.class, handler);
    }

    @Override
    public void getAppRouteConfig(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_APP_ROUTE_CONFIG, params, RNAppRouteConfigEntity.class, handler);
    }

    @Override
    public void getPickedMedals(Context context, String medalType, AsyncHttpClientUtil.RestResponseHandler handler) {
        // medalType is sent unchanged as medal_type, and the reply is parsed as
        // MedalsPickedEntity.
        LogRequestParams params = new LogRequestParams();
        params.put("medal_type", medalType);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_PICKED_MEDALS, params, MedalsPickedEntity.class, handler);
    }

    @Override
    public void getMedalToBePicked(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_MEDAL_TO_BE_PICKED, params, MedalsToBePicked.class, handler);
    }

    @Override
    public void pickMedal(Context context, String rewardId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // Posts reward_id alone and parses the reply as BaseEntity.
        params.put("reward_id", rewardId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_PICK_MEDAL, params, BaseEntity.class, handler);
    }

    @Override
    public void getMaterialsByCourseSet(Context context, String courseSetId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // courseSetId goes out as courseset_id. getMaterialsByCourseSetTheme posts the same field
        // to a different path with TeachingMaterialPackageThemeEntity as the reply type.
        params.put("courseset_id", courseSetId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_MATERIALS_BY_COURSE_SET, params, TeachingMaterialClassPackageDetailEntity.class, handler);
    }

    /**
     * 获取老师可授课信息
     * @param context
     * @param handler
     */
    @Override
    public void getAvailableCourseSets(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_AVAILABLE_COURSE_SETS, params, TeachingMaterialClassPackageEntity.class, handler);
    }

    /**
     * 获取老师列表
     * @param context
     * @param courseSetId
     * @param mid
     * @param favourite
     * @param changeDate
     * @param gender
     * @param valid
     * @param handler
     */
    @Override
    public void getAvailableTeachers(Context context, String courseSetId, String mid, String favourite, String changeDate, String gender, String valid, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // courseset_id, mid, gender and valid are put as given, with no empty check, unlike date
        // and isFavourite below.
        params.put("courseset_id", courseSetId);
        params.put("mid",mid);
        params.put("gender",gender);
        params.put("valid",valid);
        // date is added only when changeDate is non-empty. TextUtils.isEmpty treats both null and
        // "" as empty, so either one leaves the field out of the request.
        if(!TextUtils.isEmpty(changeDate)){
            params.put("date",changeDate);
        }
        // isFavourite is added only for the exact string "1". Values such as "0", "true", " 1" or
        // null leave it out, so when present the value sent is always "1".
        if("1".equals(favourite)){
            params.put("isFavourite",favourite);
        }
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_AVAILABLE_TEACHERS, params, TeachingAvailableEntity.class, handler);
    }

    /**
     * 获取老师可约课时间
     * @param context
     * @param tid
     * @param courseSetId
     * @param mid
     * @param handler
     */
    @Override
    public void getTeacherSlots(Context context, String tid, String courseSetId, String mid, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // tid, courseset_id and mid are sent unchanged, and the reply is parsed as
        // TeachingSlotsEntity.
        params.put("tid",tid);
        params.put("courseset_id",courseSetId);
        params.put("mid",mid);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_TEACHER_SLOTS, params, TeachingSlotsEntity.class, handler);
    }

    @Override
    public void teachingClassSubmit(Context context, String tid, String beginTime, String mid, String courseSetId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("tid",tid);
        // beginTime is passed through as a string with no parsing or time-zone conversion here, so
        // its format is whatever the caller supplies.
        params.put("begin_time",beginTime);
        params.put("mid",mid);
        params.put("courseset_id",courseSetId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_TEACHING_CLASS_SUBMIT, params, BaseEntity.class, handler);
    }

    /**
     * 取消课程
     * @param context
     * @param classId
     * @param handler
     */
    @Override
    public void teachingCancelClass(Context context, String classId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // The class id goes out under cid, as in getClassInfo, rather than the class_id key used
        // elsewhere.
        params.put("cid", classId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_CANCEL_CLASS, params, BaseEntity.class, handler);
    }

    @Override
    public void checkUserCanBookCls(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_CHECK_USER_CAN_BOOK_CLS, params, CheckUserCanBookClsEntity.class, handler);
    }

    @Override
    public void getMaterialsByCourseSetTheme(Context context, String courseSetId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("courseset_id",courseSetId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_MATERIALS_BY_COURSE_SET_THEME, params, TeachingMaterialPackageThemeEntity.class, handler);
    }

    @Override
    public void listCartoonTheme(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_LIST_CARTOON_THEME, params, ListCartoonThemeEntity.class, handler);
    }

    @Override
    public void listCartoonUnit(Context context, String themeId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // Only theme_id is sent, and the reply is parsed as ListCartoonUnitEntity.
        params.put("theme_id",themeId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_LIST_CARTOON_UNIT, params, ListCartoonUnitEntity.class, handler);
    }

    @Override
    public void uploadMobileToServer(Context context, String mobile, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("mobile",mobile);
        // The URL is an absolute constant rather than getPrefix() plus a path, so a change to the
        // prefix does not move this request.
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.ABSOLUTE_SPECIAL_URL_MOBILE_UPLOAD_TO_SERVER, params, MobileUploadToServerEntity.class, handler);
    }

    @Override
    public void deleteFavourite(Context context, String tid, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // deleteFavourite and addFavourite post the same single tid field to different paths and
        // both parse the reply as BaseEntity.
        params.put("tid",tid);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_DELETE_FAVOURITE, params, BaseEntity.class, handler);
    }

    /**
     * 添加收藏老师
     * @param context
     * @param tid
     * @param handler
     */
    @Override
    public void addFavourite(Context context, String tid, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        params.put("tid",tid);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_ADD_FAVOURITE, params, BaseEntity.class, handler);
    }

    @Override
    public void getLoginToken(Context context, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_GET_TOKEN, params, TokenEntity.class, handler);
    }

    @Override
    public void sendLogToALiServer(Context context, RequestParams params, AsyncHttpClientUtil.RestResponseHandler handler) {
        // An absolute address, sent as GET with the caller's params passed through unchanged and
        // the reply parsed as BaseEntity.
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.ABSOLUTE_PATH_LOG_TRACKING_APP, params, BaseEntity.class, handler);
    }

    @Override
    public void getWebToTeacherChoose(Context context, String key, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // Sent by GET with key as its only field, and the reply is parsed as
        // WebToTeacherChooseEntity.
        params.put("key", key);
        AsyncHttpClientUtil.getBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_WEB_TO_TEACHER_CHOOSE, params, WebToTeacherChooseEntity.class, handler);
    }

    @Override
    public void attendExpClass(Context context,String bookId, AsyncHttpClientUtil.RestResponseHandler handler) {
        LogRequestParams params = new LogRequestParams();
        // bookId is sent unchanged as book_id, and the reply is parsed as AttendExpClassEntity.
        params.put("book_id",bookId);
        AsyncHttpClientUtil.postBeforeLogin(context, ApisInterface.Api.getPrefix() + ApisInterface.Api.TOOL_METHOD_ATTEND_EXP_CLASS, params, AttendExpClassEntity.class, handler);
    }
}
