/*
 * Base class for one log upload. A subclass sets the body, type and scene. sendToServer merges
 * these with the shared fields (API version, topic, uid, user type, log version) into one
 * RequestParams and posts it. When caching is on, the object itself becomes the response handler,
 * so a subclass can react to failures. The nested annotation types hold the allowed string and int
 * values.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.config.EnvConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.LogRequestParams;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.loopj.android.http.RequestParams;

/**
 * It extends the response handler so that an instance can be passed as its own callback in
 * sendToServer.
 */
public abstract class BaseAliLogParams extends AsyncHttpClientUtil.RestResponseHandler {

    /**
     * Declared with no meta-annotations, so marking a parameter with it documents the expected
     * values but does not restrict them. The same holds for the other annotation types below.
     */
    public @interface SdkType {
        String AGORA = "agora";
        String TENCENT = "tencent";
    }

    /**
     * Report codes above the SDK's own range. 10000 to 10003 cover disconnects and sustained low
     * frame rate or volume.
     */
    public @interface SdkDeviceReportCodeOthers {
        /**
         * SDK断开连接
         */
        int CODE_SDK_DISCONNECT = 10000;
        /**
         * 设备断开连接
         */
        int CODE_DEVICE_DISCONNECT = 10001;
        /**
         * 连续1分钟小于10fps
         */
        int CODE_LESS_THAN_10_FPS_FRAME_RATE_FOR_1_MINUTE = 10002;
        /**
         * 连续1分钟低于50db
         */
        int BELOW_50_DB_VOLUME_FOR_1_MINUTE = 10003;

    }

    public @interface Type {
        //心跳
        String HEARTBEAT = "Heartbeat";
        //异常
        String EXCEPTION = "Exception";
        //Sdk异常
        String SDK_DEVICE_REPORT = "SDKDeviceReport";
        //网络延时
        String NETWORK_WARNING = "NetworkWarning";
    }

    public @interface Scene {
        String SCENE_LOGIN = "011";
        String SCENE_COURSE_LIST = "021";
        String SCENE_CLASS = "031";
        String SCENE_LM_COURSE_OVERVIEW = "041";
        String SCENE_LM_E_MATERIAL = "042";
        String SCENE_LM_VIDEO = "043";
        String SCENE_LM_AUDIO = "044";
    }

    public @interface UType {
        /**
         * 老师
         */
        String TEACHER = "2";
        /**
         * 学生
         */
        String STUDENT = "1";
    }

    /**
     * Each params object has its own Gson, used by subclasses to serialize their entity in the
     * constructor.
     */
    protected final Gson mGson = new Gson();
    /**
     * 默认请求参数
     */
    protected RequestParams mLogRequestParams = new LogRequestParams();

    /**
     * Off by default. When off, sendToServer passes a null response handler.
     */
    private boolean mCacheAble;
    public static final String VALUE_DEFAULT_API_VERSION = "0.6.0";
    //放阿里云测试
    public static final String VALUE_DEFAULT_TOPIC_DEBUG = "test-platform-log";
    //放阿里云生产
    public static final String VALUE_DEFAULT_TOPIC_RELEASE = "prod-platform-log";
    public static final String VALUE_DEFAULT_LOG_VERSION = "1.0.0";
    /**
     * Only assigned when caching is on, so it is either this object or null.
     */
    private AsyncHttpClientUtil.RestResponseHandler mRestResponseHandler;
    protected String jsonData;
    protected String scene;

    @Override
    public void onSuccess(BaseEntity baseEntity) {
    }

    @Override
    public void onFailed(BaseEntity baseEntity) {
        super.onFailed(baseEntity);
    }


    public void sendToServer(Context context) {
        // The common fields are put into the params just before each send, so the subclass
        // constructor must already have set jsonData and scene.
        addAliCommonParams(mLogRequestParams);
        if (mCacheAble) {
            mRestResponseHandler = this;
        }
        Apis.getInstance().sendLogToALiServer(context, mLogRequestParams, mRestResponseHandler);
    }

    public void setCacheAble(boolean enable) {
        mCacheAble = enable;
    }

    /**
     * 添加阿里云日志公共参数
     */
    public void addAliCommonParams(RequestParams requestParams) {
        // With null params nothing is added and no error is raised.
        if (requestParams == null) return;
        requestParams.put("APIVersion", VALUE_DEFAULT_API_VERSION);
        int currentEnv = EnvConfig.currentEnv();
        // Environment value 6 selects the release topic. Every other value selects the debug
        // topic.
        if (currentEnv == 6) {
            requestParams.put("__topic__", VALUE_DEFAULT_TOPIC_RELEASE);
        } else {
            requestParams.put("__topic__", VALUE_DEFAULT_TOPIC_DEBUG);
        }
        String type = getLogType();

        // Type, scene and data are only put when non-empty, so a subclass returning null simply
        // leaves out that key.
        if (!TextUtils.isEmpty(type)) {
            requestParams.put("type", type);
        }
        String scene = getScene();
        if (!TextUtils.isEmpty(scene)) {
            requestParams.put("scene", scene);
        }
        requestParams.put("uid", UserProfileManger.getInstance().getId());
        //1-学生，2-老师，暂时只有学生
        requestParams.put("utype", "1");
        //日志版本
        requestParams.put("ver", VALUE_DEFAULT_LOG_VERSION);
        String jsonData = getJsonData();
        if (!TextUtils.isEmpty(jsonData)) {
            requestParams.put("data", jsonData);
        }
    }

    protected abstract String getJsonData();

    /**
     * @return
     * {@link Type}
     */
    protected abstract String getLogType();

    /**
     * 场景
     *
     * @return
     * {@link Scene}
     */
    protected abstract String getScene();

}
