/*
 * Declares the client-side contract for the class platform's HTTP calls and keeps the base URL
 * those calls are built on. One mutable static, URL.URL, starts at the main host. setURL replaces
 * it, getURL reads it, and ApiBaseUrlConfig.getBaseUrl picks a root from EnvConfig.currentEnv(),
 * writes that root back into URL.URL and returns it in a fresh BaseUrl. Api derives versioned
 * prefixes from that root and lists relative endpoint paths plus a few absolute URLs. V1, V2 and
 * V3 are fixed when Api is first initialized, but getPrefix reads the root on every call, so a
 * setURL made after Api loads reaches only getPrefix.
 */
package com.vellerel.landiclassplatform.http;

import android.content.Context;

import com.vellerel.landiclassplatform.config.EnvConfig;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.RequestParams;

/**
 * The abstract methods below are the request operations an implementing class must provide; the
 * nested classes hold the shared URL state and path constants that those implementations can
 * combine.
 */
public interface ApisInterface {
    /**
     * Fields declared directly in an interface are implicitly public static final, so these host
     * roots can never be reassigned; only the value stored in URL.URL changes at runtime.
     */
    public final static String ip = "http://203.0.113.10/";
    /**
     * Seeds URL.URL, so it is the root getBaseUrl falls back to in the default environment case
     * until setURL is called.
     */
    public final static  String main = "https://api-mobile.classapi.example/";
    /**
     * Like main, each regional root ends in a slash, so appending "LDV1/" or a relative path
     * yields a well-formed URL once it is passed to setURL.
     */
    public final static String eu = "https://eu-api-mobile.classapi.example/";
    public final static String us = "https://us-api-mobile.classapi.example/";
    public final static  String sg = "https://sg-api-mobile.classapi.example/";
    public static final String TAG = "ApisInterface";

    /**
     * Resolves the active server root; every method here is static and works through URL.URL
     * rather than holding its own state.
     */
    class ApiBaseUrlConfig {
        /**
         * Builds a new BaseUrl on each call and also writes the chosen root into URL.URL, so
         * calling it is not read-only.
         */
        public static BaseUrl getBaseUrl() {
            BaseUrl url = new BaseUrl();
            // Only the values 3, 4 and 5 get fixed roots; any other environment value keeps
            // whatever URL.URL already holds.
            switch (EnvConfig.currentEnv()) {
                // Environment 3 ignores any earlier setURL value; the URL.URL write below then
                // replaces it with this fixed host.
                case 3:
                    url.ROOT= "http://class-platform-api-r1.classweb.example/";
                    break;
                case 4:
                    // With an empty root, prefixes built from it reduce to the bare segment, for
                    // example V1 becomes just "LDV1/".
                    url.ROOT= "";
                    break;
                case 5:
                    url.ROOT =  "";
                    break;
                default:
                    // Default branch: the root is the current URL.URL, so it reflects the latest
                    // setURL call, or main if setURL was never called.
                    url.ROOT =  getURL();
                    // Logged once per default-branch call; because Api's static fields call
                    // getBaseUrl three times, first loading Api logs this line three times.
                    LogUtil.d("ApiBaseUrlConfig 当前app的URL的地址是：", ApisInterface.ApiBaseUrlConfig
                            .getURL());
                    break;
            }
            // Keeps getURL consistent with the root just chosen. Example: after setURL(us) in
            // environment 3, the next getBaseUrl call resets URL.URL to the fixed host above, and
            // getURL then returns that host instead of us.
            URL.URL = url.ROOT;
            return url;
        }

        /**
         * Changes the root for later getBaseUrl and getPrefix calls only; Api.V1, V2 and V3, if
         * already initialized, keep their old value.
         */
        public static void setURL(String url) {
            URL.URL = url;
            LogUtil.d("ApiBaseUrlConfig", "设置当前的URL是" + url);
        }

        /**
         * Returns the raw stored root without consulting the environment, so it can differ from
         * getBaseUrl's result until getBaseUrl runs once.
         */
        public static String getURL() {
            return URL.URL;
        }
    }

    /**
     * A class nested in an interface is implicitly public and static, but its own fields are not
     * implicitly final, which is what lets URL.URL change at runtime.
     */
    class URL {
        /**
         * Process-wide current root shared by setURL, getURL and getBaseUrl; nothing here
         * synchronizes access to it.
         */
        public static String URL =  main;
    }

    /**
     * Each request method takes an Android Context and an AsyncHttpClientUtil.RestResponseHandler;
     * how results reach the handler is left to the implementing class.
     */
    void loginBySms(Context context, String mobile, AsyncHttpClientUtil.RestResponseHandler responseHandler);



    /**
     * Takes the credentials as plain strings; the matching path constant is TOOL_METHOD_LOGIN.
     */
    void login(Context context, String userName, String password,
               AsyncHttpClientUtil
            .RestResponseHandler responseHandler);

    void getBookedClassList(Context context, AsyncHttpClientUtil.RestResponseHandler
            responseHandler);

    void getClassInfo(Context context,String nextClsId, AsyncHttpClientUtil.RestResponseHandler responseHandler);

    void updateClassInfo(Context context, String classId, String signalSendUrl, String
            result, AsyncHttpClientUtil.RestResponseHandler responseHandler);

    void clickLike(Context context, String star, String classId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    /**
     * Unlike most methods here, the caller supplies a prebuilt RequestParams instead of individual
     * string fields.
     */
    void regCheck(Context context, RequestParams params, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void resend(Context context, String mobile, String type, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void regSubmit(Context context, String mobile, String verifyCode, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void resetPasswordPrepare(Context context, String mobile, String verifyCode, AsyncHttpClientUtil
            .RestResponseHandler responseHandler);

    void resetPasswordSubmit(Context context, String mobile, String verifyCode, AsyncHttpClientUtil
            .RestResponseHandler responseHandler);

    void appUpdate(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    //获取要上传的本地log文件
    void uploadFile(Context context, RequestParams params, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void updateVersion(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getPlaybackList(Context context,AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getPlaybackDetail(Context context, String classId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void verifyTimeNow(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    /**
     * classStar is the only numeric rating parameter among these methods; clickLike passes its
     * star value as a String.
     */
    void evaluateCommit(Context context, String classId, int classStar, String
            evaluation, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void isBought(Context context, AsyncHttpClientUtil.RestResponseHandler
            responseHandler);

    void studentKV(Context context, String key, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getClassList(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    /**
     * Paging arrives as int page and pageSize, the same pair getMakeUpLessons uses.
     */
    void getClassHistory(Context context, int page, int pageSize, AsyncHttpClientUtil.RestResponseHandler
            responseHandler);

    void getMicroLesson(Context context, String leveinId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void saveMakeUpEvents(Context context, String makeUpId, String events, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getMakeUpLessons(Context context, int page, int pageSize, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getAppBgImages(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getMinorHomePageData(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void openMouthUpload(Context context, String language, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getConfigureAll(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getConfigByKey(Context context, String key, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void sendVerificationCode4Login(Context context, String mobile, String areaCode, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getOldVersionPreviewMaterials(Context context, String courseSetID, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void saveLessonEvents(Context context, String leveinId, String events,
                          AsyncHttpClientUtil.RestResponseHandler responseHandler);

    void getLessonCloseLoopState(Context context, String leveinId, String type, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getAppRouteConfig(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getPickedMedals(Context context, String userID, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getMedalToBePicked(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void pickMedal(Context context, String medaId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getAvailableCourseSets(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getMaterialsByCourseSet(Context context, String coursesetId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    /**
     * Six string filters precede the handler; their order must match implementations exactly,
     * since they share one type and the compiler cannot catch a swap.
     */
    void getAvailableTeachers(Context context, String startTime, String endTime, String
            coursesetId, String cardId, String numPersons, String underlyingProductCardId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getTeacherSlots(Context context, String teacherId, String date,String coursesetId,
                         AsyncHttpClientUtil.RestResponseHandler responseHandler);

    void teachingClassSubmit(Context context, String payId, String bookingInfo, String
            cardId, String
                                     underlyingProductCardId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void teachingCancelClass(Context context, String orderNo, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void checkUserCanBookCls(Context context, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getMaterialsByCourseSetTheme(Context context, String themeId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void listCartoonTheme(Context context, AsyncHttpClientUtil
                                  .RestResponseHandler
            responseHandler);

    void listCartoonUnit(Context context, String themeId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    /**
     * Takes RequestParams like uploadFile; the context parameter is declared final, which does not
     * affect implementations.
     */
    void sendLogToALiServer(final Context context, RequestParams params, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void getLoginToken(Context context, AsyncHttpClientUtil.RestResponseHandler
            responseHandler);

    void deleteFavourite(Context context, String classId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void addFavourite(Context context, String classId, AsyncHttpClientUtil
            .RestResponseHandler
            responseHandler);

    void attendExpClass(Context context, String teacherId,
                        AsyncHttpClientUtil.RestResponseHandler responseHandler);

    void getWebToTeacherChoose(Context context, String payId,
                               AsyncHttpClientUtil.RestResponseHandler
            responseHandler);

    /**
     * Sits alongside the absolute Api.ABSOLUTE_SPECIAL_URL_MOBILE_UPLOAD_TO_SERVER, which does not
     * depend on the switchable root.
     */
    void uploadMobileToServer(Context context, String phoneNumber,
                              AsyncHttpClientUtil
                                                           .RestResponseHandler responseHandler);

    /**
     * Endpoint constants; its static initializers call getBaseUrl, so first touching any Api field
     * also writes URL.URL through that method.
     */
    class Api {
        public   static String V1 = ApiBaseUrlConfig.getBaseUrl().ROOT + "LDV1/";
        public   static String V2= ApiBaseUrlConfig.getBaseUrl().ROOT + "V2/";
        public   static String V3= ApiBaseUrlConfig.getBaseUrl().ROOT + "V3/";

        /**
         * Recomputed on every call, so unlike V1 it follows later setURL changes; the two match
         * only while the root is unchanged since Api loaded.
         */
        public static String getPrefix() {
                return ApiBaseUrlConfig.getBaseUrl().ROOT + "LDV1/";
        }

        /**
         * This constant is final and built only from literals, so the split pieces join at compile
         * time into one fixed absolute URL unaffected by the root.
         */
        public static final String ABSOLUTE_PATH_LOG_RACKING_RELEASE = "https://log-tracking" +
                ".log-global.aliyuncs" +
                ".com/logstores/class-platform-log/track";
        /**
         * Absolute URL outside the switchable root, so setURL and the environment switch never
         * change it; it is not final and can be reassigned.
         */
        public static String ABSOLUTE_SPECIAL_URL_MOBILE_UPLOAD_TO_SERVER = "https://www" +
                ".classweb.example/mobile/Public/getUserMobile";
        public static String ABSOLUTE_PATH_LOG_TRACKING_APP = "https://log-tracking.log-global.aliyuncs.com/logstores/app-platform-log/track";
        public static String TOOL_METHOD_LOGIN = "PcStudents/login";
        /**
         * Holds the same path as TOOL_METHOD_LOGIN, so both resolve to one endpoint.
         */
        public static String TOOL_METHOD_AUTO_LOGIN= "PcStudents/login";
        public static String TOOL_METHOD_GET_BOOKED_CLASS = "PcStudents/getBookedClass";
        public static String TOOL_METHOD_GET_CLASS_INFO = "PcClass/classInfo";
        public static String TOOL_METHOD_UPDATE_CLASS_INFO = "PcClass/updateSdkSig";
        public static String TOOL_METHOD_CLICK_LIKE = "PcClass/clickLike";
        public static String TOOL_METHOD_REG_CHECK = "PcStudents/regCheck";
        public static String TOOL_METHOD_RESEND = "PcStudents/resend";
        public static String TOOL_METHOD_REG_SUBMIT = "PcStudents/regSubmit";
        public static String TOOL_METHOD_RESETPASSWORDPREPARE = "PcStudents/resetPasswordPrepare";
        public static String TOOL_METHOD_RESETPASSWORDSUBMIT = "PcStudents/resetPasswordSubmit";
        public static String TOOL_METHOD_APP_UPDATE = "Public/pcNewUpdate";
        public static String TOOL_METHOD_FILE_POST_URL = "Public/pcLogUpload";
        public static String TOOL_METHOD_EVALUATE_COMMIT = "PcClass/saveComment";
        public static String TOOL_METHOD_ISBOUGHT = "PcStudents/isBought";
        public static String TOOL_METHOD_GET_PLAYBACK_LIST = "PcStudents/GetFinishedClass";
        public static String TOOL_METHOD_POST_PLAYBACK_PLAY = "PcClass/getPlayBackVideo";
        public static String TOOL_METHOD_TIME_NOW = "Time/now";
        public static String TOOL_METHOD_UPDATE_VERSION = "PcStudents/updateVersion";
        public static String TOOL_METHOD_CLASS_IO = "PcClass/classIo";
        public static String TOOL_METHOD_KV = "Public/kv";
        public static String TOOL_METHOD_CLASS_LIST = "PcStudents/classList";
        public static String TOOL_METHOD_CLASS_HISTORY = "PcStudents/classHistory";
        public static String TOOL_METHOD_MICRO_LESSON = "PcStudents/getMicroLesson";
        public static String TOOL_METHOD_SAVE_MAKEUP_EVENTS = "PcStudents/saveMakeUpEvents";

        /**
         * Like every TOOL_METHOD_ field here, this is a non-final static, so any code can replace
         * the path at runtime.
         */
        public static String TOOL_METHOD_GET_MAKEUP_LESSON = "PcStudents/getMakeUpLessons";
        public static String TOOL_METHOD_GET_APP_BG_IMAGES= "PcStudents/getAppBgImgs";
        public static String TOOL_METHOD_GET_MINOR_HOME_PAGE_DATA= "PcStudents/getHomePageData";
        public static String TOOL_METHOD_OPEN_MOUTH = "OpenMouth/upload";
        public static String TOOL_METHOD_CONFIGURE_ALL = "Config/getAll";
        public static String TOOL_METHOD_CONFIGURE_BY_KEY = "Config/getByKey";
        public static String TOOL_METHOD_LOGIN_BY_SMS= "PcStudents/loginBySms";
        public static String TOOL_METHOD_SEND_VERIFICATION_CODE4_LOGIN= "Sms/sendVerificationCode4Login";
        public static String TOOL_METHOD_GET_OLD_VERSION_PREVIEW_MATERIALS= "PcStudents/getOldVersionPreviewMaterials";
        public static String TOOL_METHOD_GET_LESSON_CLOSE_LOOP_STATE= "PcStudents/getLessonCloseLoopState";
        public static String TOOL_METHOD_SAVE_LESSON_EVENTS= "PcStudents/saveLessonEvents";
        public static String TOOL_METHOD_GET_APP_ROUTE_CONFIG= "Public/getAppRouteConfig";
        public static String TOOL_METHOD_GET_PICKED_MEDALS = "Reward/getPickedMedals";
        public static String TOOL_METHOD_GET_MEDAL_TO_BE_PICKED = "Reward/getMedalToBePicked";
        public static String TOOL_METHOD_PICK_MEDAL= "Reward/pickMedal";
        /**
         * The BookCls paths back the course-set, teacher, slot, submit and favourite methods
         * declared above.
         */
        public static String TOOL_METHOD_GET_AVAILABLE_COURSE_SETS= "BookCls/getAvailableCoursesets";
        public static String TOOL_METHOD_GET_MATERIALS_BY_COURSE_SET = "BookCls/getMaterialsByCourseset";
        public static String TOOL_METHOD_GET_AVAILABLE_TEACHERS= "BookCls/getAvailableTeachers";
        public static String TOOL_METHOD_GET_TEACHER_SLOTS= "BookCls/getTeacherSlots";
        public static String TOOL_METHOD_TEACHING_CLASS_SUBMIT= "BookCls/submit";
        public static String TOOL_METHOD_CANCEL_CLASS= "PcClass/cancel";
        public static String TOOL_METHOD_CHECK_USER_CAN_BOOK_CLS= "PcStudents/checkUserCanBookCls";
        public static String TOOL_METHOD_MATERIALS_BY_COURSE_SET_THEME  = "BookCls/getMaterialsByCoursesetTheme";
        public static String TOOL_METHOD_LIST_CARTOON_THEME  = "PcStudents/listCartoonTheme";
        public static String TOOL_METHOD_LIST_CARTOON_UNIT  = "PcStudents/listCartoonUnit";
        public static String TOOL_METHOD_GET_TOKEN= "PcStudents/getLoginToken";
        public static String TOOL_METHOD_DELETE_FAVOURITE  = "BookCls/deleteFavourite";
        public static String TOOL_METHOD_ADD_FAVOURITE  = "BookCls/addFavourite";
        public static String TOOL_METHOD_ATTEND_EXP_CLASS = "PcClass/attendExpClass";
        /**
         * The closing semicolon sits on the next line; the value is still one complete relative
         * path.
         */
        public static String TOOL_METHOD_WEB_TO_TEACHER_CHOOSE = "CustomerVoice/getBookingInfo"
                ;

    }

    /**
     * Plain holder for one resolved root; getBaseUrl returns a new instance each time, so editing
     * a returned ROOT changes neither URL.URL nor other callers.
     */
    class BaseUrl {
        public String ROOT;
    }

 }
