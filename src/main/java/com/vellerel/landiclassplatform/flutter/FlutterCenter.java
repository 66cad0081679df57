/*
 * Holds only string constants for the Flutter integration, grouped by nested class: the base
 * channel name, handler and parameter keys, parameter values, method names, webview types, engine
 * ids, route paths and VM entry point names. It has no methods and no state. Every field is a
 * static final String set from a literal, so it is a compile-time constant that callers copy into
 * their own class files; after changing a value, recompile the classes that use it. The inner
 * classes can declare these static fields only because each one is such a constant.
 */
package com.vellerel.landiclassplatform.flutter;

public class FlutterCenter {

    /**
     * Inner class used purely as a namespace; the channel name is read as
     * FlutterCenter.FlutterMethodChannels.kBaseMethodChannel, and no instance is needed.
     */
    public class FlutterMethodChannels {

        // Base 消息通道的名称
        public static final String kBaseMethodChannel = "com.dy.base.methodChannel";

    }

    /**
     * Both the class and its constant are protected, so only this package and subclasses of
     * FlutterCenter can name them; the value equals the constant name.
     */
    protected class FlutterHandlerKeys {

        // 用于标识一个唯一的组件
        protected static final String kHandlersId = "kHandlersId";

    }

    /**
     * Keys grouped under the banner comments; most values are short camel-case words that differ
     * from their FLUTTER_MK_ constant names, so match on the value, e.g. FLUTTER_MK_ROUTE_TYPE is
     * routeType.
     */
    public class FlutterParamKeys {

        //*******/////////////////////////////+++++++++++++ Route路由   +++++++++++++//////////////////////////////*******//
        // 路由地址的 Key
        public static final String FLUTTER_MK_ROUTE = "route";

        // 路由类型的 Key//**** 小写字母 ****//
        public static final String FLUTTER_MK_ROUTE_TYPE = "routeType";

        // 是否为初始路由
        public static final String FLUTTER_MK_INITIAL_ROUTE = "isInitial";

        //*******/////////////////////////////+++++++++++++ H5页面   +++++++++++++//////////////////////////////*******//
        // h5Type字段
        public static final String FLUTTER_MK_H5_TYPE = "h5Type";

        // h5Title字段
        public static final String FLUTTER_MK_H5_TITLE = "h5Title";

        //*******/////////////////////////////+++++++++++++ 请求   +++++++++++++//////////////////////////////*******//
        // baseUrl的 key
        public static final String FLUTTER_MK_BASE_URL = "baseUrl";

        // 初始路由
        public static final String kInitialRoute = "initialRoute";

        // 自定义内容
        public static final String FLUTTER_MK_CUSTOM = "custom";

        //*******/////////////////////////////+++++++++++++ 调试   +++++++++++++//////////////////////////////*******//
        public static final String FLUTTER_MK_IS_DEBUG = "isDebug";

        //*******/////////////////////////////+++++++++++++ kNativeRequest   +++++++++++++//////////////////////////////*******//
        public static final String FLUTTER_MK_TYPE = "type";

        /**
         * The HTTP pair uses the bare words code and message as values.
         */
        public static final String FLUTTER_MK_HTTP_CODE = "code";

        public static final String FLUTTER_MK_HTTP_MESSAGE = "message";

        public static final String FLUTTER_MK_IS_IN = "isIn";

        /**
         * Unlike the keys above, these two INTENT_ keys have values identical to their constant
         * names.
         */
        public static final String INTENT_FLUTTER_MK_CLASS_ID = "INTENT_FLUTTER_MK_CLASS_ID";

        public static final String INTENT_FLUTTER_ROUTE = "INTENT_FLUTTER_ROUTE";

    }

    /**
     * The only static nested class here; this changes nothing when reading its constants, because
     * constants of inner classes are also read through the class name. It holds a value rather
     * than a key: web, a route type as its comment describes.
     */
    public static class FlutterParamValue {
        // 打开web的路由名称
        public static final String FLUTTER_MV_ROUTE_TYPE_WEB = "web";
    }

    /**
     * Method names. The value style is mixed: some keep the k prefix of the constant (kLogin is
     * kLogin) and some drop it (kRunRoute is runRoute), so always copy the value rather than
     * derive it from the name.
     */
    public class FlutterMethods {

        public static final String kReplayBtnPress = "replayBtnPress";

        public static final String kLogin = "kLogin";

        public static final String kLogout = "kLogout";

        public static final String kRunRoute = "runRoute";

        public static final String kSyncAppState = "syncAppState";

        public static final String kNativeLog = "kNativeLog";

        public static final String kDartVMLaunched = "dartVMLaunched";

        //****** h5页面-js与DY交互 ********//
        public static final String kJSOpenURL = "kJSOpenURL";

        /**
         * The value starts with an uppercase K, while the constant name and the value of
         * kJSOpenURL start with a lowercase k.
         */
        public static final String kJSTurnToPage = "KJSTurnToPage";

        //****** 打开Native路由 ********//
        public static final String kGotoClass = "gotoClass";

        // 打开打造-打造列
        public static final String kOpenDaZao = "openDaZao";
        //打开打造-绘本列表
        public static final String kGotoMicroClass = "gotoMicroClass";
        //打开打造-绘本详情
        public static final String kGotoBookCourse = "gotoBookCourse";
        //打开网页预览 教学内容
        public static final String kGotoWebPreview = "gotoWebPreview";

        /**
         * Like the other goto names, the value is the constant name without its k prefix.
         */
        public static final String kGotoPreviewWithVideos = "gotoPreviewWithVideos";

        // 调用flutter 获取mainConfig
        public static final String kMainConfig = "kMainConfig";

        // native 设置 cookie
        public static final String kSetCookie = "kSetCookie";

        // native 获取 cookie
        public static final String kFetchCookie = "kFetchCookie";

        // native 清除 cookie
        public static final String kClearCookie = "kClearCookie";

        // native 设置 headers
        public static final String kSetHeaders = "kSetHeaders";

        // native 获取 headers
        public static final String kFetchHeaders = "kFetchHeaders";

        // native 清除 headers
        public static final String kClearHeaders = "kClearHeaders";

        // native 设置  userData
        public static final String kSetUserData = "kSetUserData";

        // native 获取  userData
        public static final String kFetchUserData = "kFetchUserData";

        // native 清除  userData
        public static final String kClearUserData = "kClearUserData";

        // native 拨打 流媒体消息推送 flutter服务
        public static final String kEngineRemotePushSystem = "engineRemotePushSystem";

        public static final String kFetchRemoteNotificationsCount = "fetchRemoteNotificationsCount";

        /**
         * goToCMC has no k prefix in either its name or its value, unlike the constants around it.
         */
        public static final String goToCMC = "goToCMC";

        /*************** 系统相关 ***************/

        public static final String kGetNotSupportInteractivePreview = "notSupportInteractivePreview";

        // 获取app的config信息
        public static final String kGetUserConfig = "getUserConfig";

        //// 跳转底部导航的Tab页
        // 描述：去往首页
        public static final String kReloadHomePage = "reloadHomePage";
        /**
         * This value and the value of kPopToNative both drop the k prefix of their constant names.
         */
        public static final String kGoToHomework = "goToHomework";
        public static final String kPopToNative = "popToNative";

        public static final String kSetSupremeData = "setSupremeData";


        /*************** 防沉迷以及叫醒拒绝相关 ***************/

        public static final String kGetCacheSize = "getCacheSize";

        public static final String kClearCache = "clearCache";

        // push click protection time
        public static final String kGetProtectionTime = "getProtectionTime";

        public static final String kSetProtectionTime = "setProtectionTime";


        //******************  亮度相关方法  ****************//
        public static final String kGetBrightness = "getBrightness";
        public static final String kSetBrightness = "setBrightness";

        /************************  wifi 下载课程  ************/
        // 获取缓存状态
        public static final String kGetReplayLoadCacheStatus = "getReplayLoadCacheStatus";

        // 进入网络缓存等待
        public static final String kDownloadMaterialInWifi = "kDownloadMaterialInWifi";

        /**
         * The value keeps its k prefix, unlike getReplayLoadCacheStatus above.
         */
        public static final String kDownloadProgress = "kDownloadProgress";

        ///******************* 自定义异常上报 *****************//
        public static final String kDDLogInfo = "kDDLogInfo";

        /**
         * The value is getAppRouteConfig, while the nearby kDDLogInfo and kNativeUploadLog keep
         * their k prefix.
         */
        public static final String kGetAppRouteConfig = "getAppRouteConfig";

        public static final String kNativeUploadLog = "kNativeUploadLog";

        public static final String kCheckUpdate = "kCheckUpdate";

        public static final String kPurchase = "purchase"; // 套餐-课程购买跳转

        public static final String kAllowManualRotateScreen = "allowManualRotateScreen";

        /**
         * Two related names whose values keep the k prefix and differ only by the Init suffix.
         */
        public static final String kGt3Verification = "kGt3Verification";
        public static final String kGt3VerificationInit = "kGt3VerificationInit";

        /**
         * Method for rotating screen
         */
        public static final String kRotateScreenOrientation = "rotateScreenOrientation";

        /**
         * The two check values drop the k prefix, while kRequestStoragePermission keeps it.
         */
        public static final String kCheckCameraPermission = "checkCameraPermission";
        public static final String kCheckAudioPermission = "checkAudioPermission";
        public static final String kRequestStoragePermission = "kRequestStoragePermission";

        public static final String kRefreshCourseList = "kRefreshCourseList";

        public static final String kCourseStatusChange = "kCourseStatusChange";

        /**
         * The value inAndOutView has no k prefix.
         */
        public static final String kInAndOutView = "inAndOutView";
    }

    /**
     * The types are the numeric strings 1 and 2, not ints, so compare them as strings.
     */
    public class FlutterWebviewType {
        // 正常flutter页面,一般类似纯列表, 内部内嵌H5展示部分内容
        public static final String FLUTTER_TYPE_NORMAL = "1";
        // 动画练习
        public static final String FLUTTER_TYPE_ANIMATION_PRACTICE = "2";
    }

    /**
     * Two distinct engine id strings, so anything keyed by one id never matches the other.
     */
    public class FlutterEngineId {
        public static final String kGlobalEngine = "com.global.engine";
        public static final String kHomePage = "com.vellerel.homepage";
    }

    /**
     * Route paths, each a slash followed by a name. kLogin here is /login, a different string from
     * FlutterMethods.kLogin, whose value is kLogin, so qualify the class when using either one.
     */
    public class FlutterRoutes {

        public static final String kRouteHomePage = "/homePage";

        public static final String kSetting = "/setting";

        public static final String kLogin = "/login";

        public static final String kEyesSetting = "/eyesSetting";

        //// 首页
        public static final String kRouteCurriculum = "/curriculum";
        // Mine
        public static final String kRouteMine = "/mine";

        // RouteName
        public static final String kLoginRegister = "/loginRegister";
        public static final String kForgetPassword = "/forgetPassword";
        public static final String kVerifyCode = "/verifyCode";
        public static final String kSetPassword = "/setPassword";
        public static final String kRegisterSuccess = "/registerSuccess";

        // DYPlayerView
        public static final String kRouteDYPlayerView = "/dyPlayerView";

        // 某个课程详情界面
        public static final String kRouteCurriculumDetail = "/curriculumDetail";
    }

    public class FlutterVMEntryPoint {
        // 默认入口点名称
        public static final String mainEntryPoint = "main";
        /**
         * The value equals the constant name, unlike mainEntryPoint, whose value is just main.
         */
        public static final String launchAnEngineEntryPoint = "launchAnEngineEntryPoint";
    }
}
