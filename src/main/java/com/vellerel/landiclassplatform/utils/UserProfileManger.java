package com.vellerel.landiclassplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.CommonConfig;
import com.vellerel.landiclassplatform.entity.BackgroundImageEntity;
import com.vellerel.landiclassplatform.entity.ClassMsgForStudentEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.LoginEntity;
import com.vellerel.landiclassplatform.entity.MedalsToBePicked;
import com.vellerel.landiclassplatform.entity.PreviewGuideEntity;
import com.vellerel.landiclassplatform.entity.PreviewH5NotSupportDevicesEntity;
import com.vellerel.landiclassplatform.entity.PreviewH5SupportDevicesEntity;
import com.vellerel.landiclassplatform.entity.PushWebViewEntity;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.flutter.entity.FlutterReEnterClassEntity;
import com.vellerel.landiclassplatform.flutter.entity.RNForceExitClassEntity;
import com.vellerel.landiclassplatform.flutter.event.RNHomeworkEvent;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.video.common.IjkVideoWithSystemView;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户相关信息变量
 */
public class UserProfileManger {

    private static final String TAG = "UserProfileManger";
    private static volatile UserProfileManger instance;
    private SharedPreferences preferences;

    /**
     * 用于保存 Cookie
     */
    private static final String SET_COOKIE_ARRAY_LIST = "SET_COOKIE_ARRAY_LIST";
    private static final String DOWNLOAD_HISTORY = "DOWNLOAD_HISTORY";
    private static final String DOWNLOAD_HISTORY_PROGRESS = "DOWNLOAD_HISTORY_PROGRESS";
    private static final String RTC_KEY = "RTC_KEY";
    private static final String SYSTEM_CALL_VOLUME = "SYSTEM_CALL_VOLUME";
    private static final String SYSTEM_MEDIA_VOLUME = "SYSTEM_MEDIA_VOLUME";
    private static final String IS_VOLUME_FILE_WRITE = "IS_VOLUME_FILE_WRITE";
    private static final String IS_CLASS_ZOOM_NOTICE = "IS_CLASS_ZOOM_NOTICE";
    private static final String MQTT_HEAR_BEAT_INTERVAL = "MQTT_HEAR_BEAT_INTERVAL";
    private static final String LATE_TIME_LIMIT = "LATE_TIME_LIMIT";
    private static final String IS_FIRST_SHOW_PERMISSION_NOTICE = "IS_FIRST_SHOW_PERMISSION_NOTICE";
    /**
     * 是否取消上课按钮
     */
    private static final String IS_CANCEL_CLASS_SHOW = "IS_CANCEL_CLASS_SHOW";

    private final Gson mGson;
    private static final String DEFAULT_MQTT_ADDRESS = "DEFAULT_MQTT_ADDRESS";

    private static final String LOGIN_TYPE = "login_type";

    private static final String LOGINED = "logined";

    private static final String ID = "id";

    private static final String NICKNAME = "nickname";

    private static final String MOBILE = "mobile";

    private static final String AVATAR = "avatar";

    private static final String QQ = "qq";

    private static final String SKYPE = "skype";

    private static final String EMAIL = "email";

    private static final String SIG_KEY = "sig_key";

    private static final String MEDIA_KEY = "media_key";

    /**
     * 应用关闭后保存的推送消息
     */
    private static final String SAVE_PUSH_MESSAGE_AFTER_APPLICATION_CLOSE = "SAVE_PUSH_MESSAGE_AFTER_APPLICATION_CLOSE";
    private static final String SOURCE = "source";

    private static final String SDK_TYPE = "sdk_type";


    /**
     * 是否是第一次使用app
     */
    private static final String IS_FIRST_USE_APP = "IS_FIRST_USE_APP";

    /**
     * 是否第一次显示用户服务隐私政策
     */
    public static final String IS_FIRST_SHOW_POLICY_DIALOG = "IS_FIRST_SHOW_POLICY_DIALOG";

    private static final String DEFAULT_MSG2_STUDENT = "[{\"content_cn\":\"老师，麻烦提高音量!\",\"content_en\":\"Can you turn up your volume a little?\"}," +
            "{\"content_cn\":\"老师，可以调整一下你的摄像头吗?\",\"content_en\":\"Can you adjust your camera?\"}," +
            "{\"content_cn\":\"老师，你能讲的慢一点吗?\",\"content_en\":\"Can you speak more slowly?\"}," +
            "{\"content_cn\":\"老师，你能调整一下灯光吗？太亮了。\",\"content_en\":\"Can you adjust your lighting? It\\u0027s too bright.\"}," +
            "{\"content_cn\":\"老师，你能调整一下灯光吗？太暗了。\",\"content_en\":\"Can you adjust your lighting? It\\u0027s too dark.\"}," +
            "{\"content_cn\":\"我需要重启电脑，请稍等，抱歉。\",\"content_en\":\"I’m afraid I have to restart my computer. Please wait a moment.\"}]";

    private static final String SAVE_PUSH_MESSAGE_TO_WEB_VIEW = "SAVE_PUSH_MESSAGE_TO_WEB_VIEW";

    private static final String IS_TEACHING_ACTIVITY_RUNNING = "IS_TEACHING_ACTIVITY_RUNNING";

    /**
     * 是否是引导页
     */
    private static final String IS_MINOR_GUIDE_OVER = "IS_MINOR_GUIDE_OVER";
    /**
     * 是否已经过了教师选课引导页
     */
    private static final String IS_TEACHER_CHOOSE_GUIDE_OVER = "IS_TEACHER_CHOOSE_GUIDE_OVER";

    /**
     * 是否已经过了课堂界面引导页
     */
    private static final String IS_CLASS_GUIDE_OVER = "IS_CLASS_GUIDE_OVER";

    /**
     * 预览引导蒙层
     */
    private static final String PREVIEW_GUIDE_STATUS = "PREVIEW_GUIDE_STATUS";

    /**
     * H5 支持列表
     */
    private static final String PREVIEW_H5_SUPPORT_LIST = "PREVIEW_H5_SUPPORT_LIST";

    /**
     * H5 不支持列表
     */
    private static final String PREVIEW_H5_NOT_SUPPORT_LIST = "PREVIEW_H5_NOT_SUPPORT_LIST";

    /**
     * 是否显示节假日主题
     */
    private static final String IS_HOLIDAY_THEME = "IS_HOLIDAY_THEME";

    /**
     * 护眼时间
     */
    private static final String EYE_PROTECTION_TIME = "EYE_PROTECTION_TIME";

    /**
     * 护眼亮度
     */
    private static final String EYE_PROTECTION_BRIGHTNESS = "EYE_PROTECTION_BRIGHTNESS";

    /**
     * 学生端首页图片
     */
    private static final String HOME_PAGE_IMAGE_CONTENT = "HOME_PAGE_IMAGE_CONTENT";

    /**
     * 是否第一次进入我的勋章宝箱
     */
    private static final String WELCOME_TO_MEDAL_TREASURE_CHEST = "WELCOME_TO_MEDAL_TREASURE_CHEST";
    /**
     * 待上课上课勋章
     */
    private static final String MEDAL_TO_BE_PICKED = "MEDAL_TO_BE_PICKED";

    /**
     * 是否是第一次进入学习勋章录音
     */
    private static final String LEARN_MEDAL_RECORD_MUSIC = "LEARN_MEDAL_RECORD_MUSIC";

    /**
     * 课堂时的 上下课按钮 已取消 文字显示
     */
    private static final String CAN_ORDER_CLASS = "CAN_ORDER_CLASS";

    private static final String MICRO_LAST_VIDEO_TYPE = "MICRO_LAST_VIDEO_TYPE";


    private Context context;
    private SharedPreferences.Editor edit;


    /**
     * 重进教室的 在后台接收到的几个消息json
     */
    public static final String RE_ENTER_CLASS = "RE_ENTER_CLASS";


    /**
     * 强制退出教室的 json
     */
    private static final String FORCE_EXIT_CLASS = "FORCE_EXIT_CLASS";

    private static final String NET_ROUTE = "NET_ROUTE";
    private static final String LOGIN_MQTT_ADDRESS = "LOGIN_MQTT_ADDRESS";
    private static final String TIME_OFFSET = "TIME_OFFSET";
    private static final String CLASS_MSG_FOR_STUDENT = "CLASS_MSG_FOR_STUDENT";
    private static final String Is_LOGIN_ACTIVITY_RUNNING = "Is_LOGIN_ACTIVITY_RUNNING";


    /**
     * 保存课程首页发送的订阅给教授的内容
     */
    private static final String SAVE_RN_HOMEWORK_EVENT_CONTENT = "SAVE_RN_HOMEWORK_EVENT_CONTENT";

    public static UserProfileManger getInstance() {
        if (instance == null) {
            synchronized (UserProfileManger.class) {
                if (instance == null) {
                    instance = new UserProfileManger();
                }
            }
        }
        return instance;
    }

    private UserProfileManger() {
        context = MyApplication.getInstance().getApplicationContext();
        preferences = context.getSharedPreferences("Profile", Context.MODE_PRIVATE);
        mGson = new Gson();
    }

    public void reset() {
        edit = preferences.edit();
        edit.clear();
        edit.commit();
    }


    private static final Gson gson = new Gson();

    public UserBean getUserBean() {
        UserBean userBean = new UserBean();
        userBean.id = preferences.getString(ID, "");
        userBean.nickname = preferences.getString(NICKNAME, "");
        userBean.skype = preferences.getString(SKYPE, "");
        userBean.qq = preferences.getString(QQ, "");
        userBean.mobile = preferences.getString(MOBILE, "");
        userBean.email = preferences.getString(EMAIL, "");
        userBean.avatar = preferences.getString(AVATAR, "");
        userBean.source = preferences.getString(SOURCE, "");
        userBean.sdk_type = preferences.getString(SDK_TYPE, "");
        String loginMqttAddressList = preferences.getString(LOGIN_MQTT_ADDRESS, "");
        List<String> list = mGson.fromJson(loginMqttAddressList, new TypeToken<List<String>>() {
        }.getType());
        userBean.mqtt_list = list;
        return userBean;
    }

    /**
     * 封装为所需要的Map登录数据
     */
    public Map getUserBeanMap() {
        Map map = null;
        try {
            UserBean userBean = getInstance().getUserBean();
            if (userBean == null || userBean.id == null || userBean.id.length() == 0) {
                return null;
            }
            String resopnse = gson.toJson(userBean);
            map = gson.fromJson(resopnse, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String id=(String)map.get(ID);
        String sdk_type=(String)map.get(SDK_TYPE);
        int idInt=Integer.valueOf(id);
        int sdk_typeInt=Integer.valueOf(sdk_type);
        map.put(ID,idInt);
        map.put(SDK_TYPE,sdk_typeInt);
        return map;
    }

    public boolean getLogined() {
        return preferences.getBoolean(LOGINED, false);
    }

    public void setLogined(boolean logined) {
        edit = preferences.edit();
        edit.putBoolean(LOGINED, logined);
        edit.apply();
    }

    public void saveProfileFromBean(LoginEntity data) {
        if (data.data == null) {
            return;
        }

        edit = preferences.edit();
        edit.putString(ID, data.data.id);
        edit.putString(NICKNAME, data.data.nickname);
        edit.putString(SKYPE, data.data.skype);
        edit.putString(QQ, data.data.qq);
        edit.putString(MOBILE, data.data.mobile);
        edit.putString(EMAIL, data.data.email);
        edit.putString(AVATAR, data.data.avatar);
        edit.putString(SOURCE, data.data.source);
        edit.putString(SDK_TYPE, data.data.sdk_type);


        //去队列重复的 IP 地址
        List<String> mqtt_list = data.data.mqtt_list;


        if (mqtt_list != null) {
            Set<String> mSets = new ArraySet<>();
            //去除重复的元素
            mSets.addAll(mqtt_list);
            mqtt_list.clear();
            mqtt_list.addAll(mSets);
        }

        String loginMqttAddressList = mGson.toJson(mqtt_list);
        LogUtil.i(TAG, "setMqttLoginAddress\tloginMqttAddressList:" + loginMqttAddressList);
        edit.putString(LOGIN_MQTT_ADDRESS, loginMqttAddressList);
        edit.apply();
    }


    public String getNickname() {
        if (preferences == null) {
            return "";
        }
        return preferences.getString(NICKNAME, "");
    }

    public String getId() {
        return preferences.getString(ID, "");
    }

    public void setId(String id) {
        edit = preferences.edit();
        edit.putString(ID, id);
        edit.apply();
    }

    public String getMobile() {
        return preferences.getString(MOBILE, "");
    }

    public void setMobile(String mobile) {
        edit = preferences.edit();
        edit.putString(MOBILE, mobile);
        edit.apply();
    }

    /**
     * 获取当前 RTCSDK 信息
     *
     * @return RTCSDK
     */
    public CommonResultEntity.RtcSdkInfo getCurrentRtcSdkInfo() {
        return getCurrentRtcSdkInfo(false);
    }

    /**
     * 获取当前 RTCSDK 信息
     *
     * @param isTencent 是否是腾讯
     * @return RTCSDK
     */
    public CommonResultEntity.RtcSdkInfo getCurrentRtcSdkInfo(boolean isTencent) {

        LogUtil.i(TAG, "className:UserProfileManger " +
                "methodName:getCurrentRtcSdkInfo isTencent:" + isTencent);

        String rtcKey = preferences.getString(RTC_KEY, "");

        if (TextUtils.isEmpty(rtcKey)) {

            LogUtil.e(TAG, "className:UserProfileManger " +
                    "methodName:getCurrentRtcSdkInfo json is null");

            return null;
        }

        List<CommonResultEntity.RtcSdkInfo> rtcSdkInfoList = mGson.fromJson(rtcKey
                , new TypeToken<List<CommonResultEntity.RtcSdkInfo>>() {
                }.getType());

        if (rtcSdkInfoList == null || rtcSdkInfoList.size() == 0) {

            LogUtil.i(TAG, "className:UserProfileManger " +
                    "methodName:getCurrentRtcSdkInfo data is null");

            return null;
        }

        int type;

        if (isTencent) {
            type = RTCVideoMangerType.TRTC;
        } else {
            type = RTCBaseVideoManger.type;
        }

        LogUtil.i(TAG, "className:UserProfileManger " +
                "methodName:getCurrentRtcSdkInfo\t" + "type:" + type);

        for (CommonResultEntity.RtcSdkInfo rtcSdkInfo : rtcSdkInfoList) {

            String rtcSdkType = rtcSdkInfo.rtc_sdk_type;

            LogUtil.i(TAG, "className:UserProfileManger " +
                    "methodName:getCurrentRtcSdkInfo\t" + "rtcSdkType:" + rtcSdkType);

            if (String.valueOf(type).equals(rtcSdkType)) {

                return rtcSdkInfo;
            }
        }

        LogUtil.i(TAG, "className:UserProfileManger " +
                "methodName:getMediaKey no medai key ");

        return null;
    }

    public void setRTCKey(List<CommonResultEntity.RtcSdkInfo> rtcKeys) {

        if (rtcKeys == null || rtcKeys.size() == 0) {

            LogUtil.i(TAG, "className:UserProfileManger " +
                    "methodName:setRTCKey rtcsdkinfo is null or no data");
            return;
        }

        String rtcInfoList = mGson.toJson(rtcKeys);
        edit = preferences.edit();
        edit.putString(RTC_KEY, rtcInfoList);
        edit.apply();
    }

    /**
     * 获取 MediaKey
     *
     * @return MediaKey
     */
    public String getMediaKey() {
        return getMediaKey(false);
    }

    /**
     * 获取 MediaKey
     *
     * @param isTenecent 是否是腾讯
     * @return MediaKey
     */
    public String getMediaKey(boolean isTenecent) {

        LogUtil.i(TAG, "className:UserProfileManger " +
                "methodName:getMediaKey isTenecent:" + isTenecent);

        CommonResultEntity.RtcSdkInfo rtcSdkInfo = getCurrentRtcSdkInfo(isTenecent);

        if (rtcSdkInfo == null) {
            LogUtil.e(TAG, "className:UserProfileManger " +
                    "methodName:getMediaKey currentRtcSdkInfo is null");
            return "";
        }

        return rtcSdkInfo.media_key;
    }

    /**
     * 获取签名，用来鉴权的
     *
     * @return 签名
     */
    public String getSigKey() {
        return getSigKey(false);
    }

    /**
     * 获取签名，用来鉴权的
     *
     * @param isTencent 是否是腾讯
     * @return 签名
     */
    public String getSigKey(boolean isTencent) {

        LogUtil.i(TAG, "className:UserProfileManger " +
                "methodName:getSigKey isTencent:" + isTencent);

        CommonResultEntity.RtcSdkInfo rtcSdkInfo = getCurrentRtcSdkInfo(isTencent);

        if (rtcSdkInfo == null) {
            LogUtil.e(TAG, "className:UserProfileManger " +
                    "methodName:getSigKey currentRtcSdkInfo is null");
            return "";
        }

        return rtcSdkInfo.sig_key;
    }


    public void setTimeOffset(long time) {
        this.edit = preferences.edit();
        edit.putLong(TIME_OFFSET, time);
        edit.apply();
    }

    public long getTimeOffset() {
        return this.preferences.getLong(TIME_OFFSET, 0);
    }

    public void setIsFirstUseApp(boolean isFirstUseApp) {
        this.edit = preferences.edit();
        edit.putBoolean(IS_FIRST_USE_APP, isFirstUseApp);
        edit.apply();
    }

    public boolean getIsFirstUseApp() {
        return this.preferences.getBoolean(IS_FIRST_USE_APP, true);
    }


    public void setIsFirstShowPolicyDialog(boolean isFirstUseApp) {
        this.edit = preferences.edit();
        edit.putBoolean(IS_FIRST_SHOW_POLICY_DIALOG, isFirstUseApp);
        edit.apply();
    }

    public boolean getIsFirstShowPolicyDialog() {
        return this.preferences.getBoolean(IS_FIRST_SHOW_POLICY_DIALOG, true);
    }

    /**
     * 登录 Activity 是否在运行
     */
    public void setLoginActivityIsRunning(boolean isRunning) {
        if (preferences == null) {
            return;
        }
        edit = preferences.edit();
        edit.putBoolean(Is_LOGIN_ACTIVITY_RUNNING, isRunning);
        edit.apply();
    }

    public boolean getLoginActivityIsRunning() {
        if (preferences == null) {
            return false;
        }
        return this.preferences.getBoolean(Is_LOGIN_ACTIVITY_RUNNING, false);
    }


    /**
     * 课堂界面 context 是否存在
     */
    public void setIsTeachingActivityRunning(boolean isRunning) {
        if (preferences == null) {
            return;
        }
        edit = preferences.edit();
        edit.putBoolean(IS_TEACHING_ACTIVITY_RUNNING, isRunning);
        edit.apply();
    }

    public boolean getIsTeachingActivityRunning() {
        if (preferences == null) {
            return false;
        }
        return this.preferences.getBoolean(IS_TEACHING_ACTIVITY_RUNNING, false);
    }

    /**
     * 保存线路
     *
     * @param state one. two.
     */
    public void setNetRoute(String state) {
        if (preferences == null) {
            return;
        }
        edit = preferences.edit();
        edit.putString(NET_ROUTE, state);
        edit.apply();
    }

    /**
     * 获取线路，默认 one
     */
    public String getNetRoute() {
        if (preferences == null) {
            return "one";
        }
        return preferences.getString(NET_ROUTE, "one");
    }

    /**
     * 是否第一次进入教室
     */
    public boolean isFirstInClass() {
        if (preferences == null) {
            return true;
        }
        return preferences.getBoolean(SYSTEM_CALL_VOLUME, true);
    }

    public void setIsFirstInClass(boolean isFirst) {
        if (preferences == null) {
            return;
        }
        edit = preferences.edit();
        edit.putBoolean(SYSTEM_CALL_VOLUME, isFirst);
        edit.apply();
    }

    /**
     * 是否第一次进入视频播放
     */
    public boolean isFirstInVideoPlay() {
        if (preferences == null) {
            return true;
        }
        return preferences.getBoolean(SYSTEM_MEDIA_VOLUME, true);
    }

    public void setIsFirstInVideoPlay(boolean isFirst) {
        if (preferences == null) {
            return;
        }
        edit = preferences.edit();
        edit.putBoolean(SYSTEM_MEDIA_VOLUME, isFirst);
        edit.apply();
    }


    public void setDownloadHistory(String downloadHistory) {
        edit = preferences.edit();
        edit.putString(DOWNLOAD_HISTORY, downloadHistory);
        edit.apply();
    }

    public String getDownloadHistory() {
        return preferences.getString(DOWNLOAD_HISTORY, "");
    }


    public void setDownloadProgress(List<DownloadHistoryProgressEntity> dataBeans) {
        if (dataBeans == null) {
            return;
        }

        String result = mGson.toJson(dataBeans);
        edit = preferences.edit();
        edit.putString(DOWNLOAD_HISTORY_PROGRESS, result);
        edit.apply();
    }

    /**
     * 得到文件是否已经写入的状态  true 是已经写入  false 未写入
     */
    public boolean getIsVolumeFileWrite() {
        return preferences.getBoolean(IS_VOLUME_FILE_WRITE, false);
    }

    /**
     * 设置文件是否已经写入的状态
     */
    public void setIsVolumeFileWrite(boolean isWrite) {
        edit = preferences.edit();
        edit.putBoolean(IS_VOLUME_FILE_WRITE, isWrite);
        edit.apply();
    }

    /**
     * 课堂缩放提示是否已经显示过
     */
    public boolean isClassZoomNoticeShowed() {
        return preferences.getBoolean(IS_CLASS_ZOOM_NOTICE, false);
    }

    public void setIsClassZoomNoticeShow(boolean isShowed){
        edit = preferences.edit();
        edit.putBoolean(IS_CLASS_ZOOM_NOTICE, isShowed);
        edit.apply();
    }

    public void setSetCookieArrayList(List<String> setCookieArrayList) {
        if (setCookieArrayList == null || setCookieArrayList.size() == 0) {
            return;
        }
        edit = preferences.edit();

        String json = mGson.toJson(setCookieArrayList);

        edit.putString(SET_COOKIE_ARRAY_LIST, json);
        edit.apply();
    }

    /**
     * 清除 SET_COOKIE 信息
     */
    public void clearSetCookie() {
        edit = preferences.edit();

        edit.putString(SET_COOKIE_ARRAY_LIST, "");
        edit.apply();
    }


    /**
     * 得到 SetCookie 数据
     *
     * @return list .
     */
    public List<String> getSetCookieArrayList() {

        String json = preferences.getString(SET_COOKIE_ARRAY_LIST, "");

        return mGson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 得到 下载的进度数据
     *
     * @return list .
     */
    public List<DownloadHistoryProgressEntity> getDownloadProgress() {
        String result = preferences.getString(DOWNLOAD_HISTORY_PROGRESS, "");
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        return mGson.fromJson(result, new TypeToken<List<DownloadHistoryProgressEntity>>() {
        }.getType());
    }

    /**
     * 清除进度信息
     */
    public void clearDownloadProgress() {
        edit = preferences.edit();

        edit.putString(DOWNLOAD_HISTORY_PROGRESS, "");
        edit.apply();
    }


    /**
     * 设置 Mqtt 心跳时间间隔
     */
    public void setMqttHeartBeatInterval(int mqttHeartBeatInterval){
        if (preferences == null) {
            LogUtil.e(TAG, "setMqttHeartBeatInterval preferences is null");
            return;
        }
        edit = preferences.edit();
        this.edit.putInt(MQTT_HEAR_BEAT_INTERVAL,mqttHeartBeatInterval);
        edit.apply();
    }

    /**
     *  获取 Mqtt 心跳时间间隔
     *
     * @return 心跳间隔
     */
    public int getMqttHeartBeatInterval() {

        int defaultInterval = 30;

        if (preferences == null) {
            LogUtil.e(TAG, "getMqttHeartBeatInterval preferences is null");
            return defaultInterval;
        }

        return this.preferences.getInt(MQTT_HEAR_BEAT_INTERVAL, defaultInterval);
    }

    /**
     *  设置上课迟到上限时间
     */
    public void setLateTimeLimit(int lateTimeLimit){

        if (preferences == null) {
            LogUtil.e(TAG, "setLateTimeLimit preferences is null");
            return;
        }

        edit = preferences.edit();
        this.edit.putInt(LATE_TIME_LIMIT,lateTimeLimit);
        edit.apply();
    }

    public void setIsFirstPermissionNotice(boolean isFirst){
        this.edit = preferences.edit();
        this.edit.putBoolean(IS_FIRST_SHOW_PERMISSION_NOTICE,isFirst);
        this.edit.apply();
    }
    /**
     *<p>获取权限提示是否在启动第一次提示</p>
     */
    public boolean getIsFirstPermissionNotice(){
        return this.preferences.getBoolean(IS_FIRST_SHOW_PERMISSION_NOTICE,false);
    }

    /**
     * 获取 上课迟到上限时间
     *
     * @return 上课迟到上限时间 单位：秒
     */
    public int getLateTimeLimit() {

        int defaultInterval = 3 * 60;

        if (preferences == null) {
            LogUtil.e(TAG, "getLateTimeLimit preferences is null");
            return defaultInterval;

        }
        return preferences.getInt(LATE_TIME_LIMIT, defaultInterval);
    }


    public void setCDClassShow(boolean isShow) {
        if (preferences == null) {
            LogUtil.e(TAG, "setCDClassShow preferences is null");
            return;
        }
        edit = preferences.edit();
        this.edit.putBoolean(IS_CANCEL_CLASS_SHOW, isShow);
        edit.apply();
    }

    public boolean getCDClassShow() {
        if (preferences == null) {
            LogUtil.e(TAG, "getCDClassShow preferences is null");
            return false;
        }
        return this.preferences.getBoolean(IS_CANCEL_CLASS_SHOW, false);
    }

    public void setMqttDefaultAddress(String mqttIp) {
        if (preferences == null) {
            LogUtil.e(TAG, "setMqttDefaultAddress preferences is null");
            return;
        }
        LogUtil.i(TAG, "setMqttDefaultAddress\t" + "mqttIp:" + mqttIp);
        edit = preferences.edit();
        this.edit.putString(DEFAULT_MQTT_ADDRESS, mqttIp);
        edit.apply();
    }

    public String getMqttDefaultAddress() {
        if (preferences == null) {
            LogUtil.e(TAG, "getMqttDefaultAddress preferences is null");
            return null;
        }

        return this.preferences.getString(DEFAULT_MQTT_ADDRESS, "");
    }


    public List<ClassMsgForStudentEntity.ClassMsgForStudentBean> getClassMessageForStudent() {

        if (preferences == null) {
            LogUtil.e(TAG, "UserProfileManger Method getClassMessageForStudent preferences is null");
            return null;
        }

        String json = this.preferences.getString(CLASS_MSG_FOR_STUDENT, DEFAULT_MSG2_STUDENT);

        return mGson.fromJson(json, new TypeToken<List<ClassMsgForStudentEntity.ClassMsgForStudentBean>>() {
        }.getType());
    }

    /**
     * 保存 学生端输入的话
     */
    public void setClassMessageForStudent(List<ClassMsgForStudentEntity.ClassMsgForStudentBean> list) {
        this.edit = preferences.edit();
        String json;
        if (list == null || list.size() == 0) {
            json = DEFAULT_MSG2_STUDENT;
        } else {
            json = mGson.toJson(list);
        }


        this.edit.putString(CLASS_MSG_FOR_STUDENT, json);
        this.edit.apply();
    }


    /**
     * 保存登录方式
     */
    public void setLoginType(@CommonConfig.LoginType int sdkType) {
        this.edit = preferences.edit();
        this.edit.putInt(LOGIN_TYPE, sdkType);
        this.edit.apply();
    }

    @CommonConfig.LoginType
    public int getLoginType() {
        return this.preferences.getInt(LOGIN_TYPE, 0);
    }


    /**
     * 得到推送的消息内容
     */
    public String getSavePushMessage() {

        if (preferences == null) {
            LogUtil.e(TAG, "className:UserProfileManger " +
                    "methodName:getSavePushMessage\t" + "preference  is null");
            return null;
        }

        return this.preferences.getString(SAVE_PUSH_MESSAGE_AFTER_APPLICATION_CLOSE, null);
    }

    /**
     * 保存推送的消息内容
     */
    public void setSavePushMessage(String content) {
        this.edit = preferences.edit();
        this.edit.putString(SAVE_PUSH_MESSAGE_AFTER_APPLICATION_CLOSE, content);
        this.edit.apply();

    }

    /**
     * 保存 Flutter 回到页面时候重新的进入教室的 json
     *
     */
    public void setFlutterReEnterClass(FlutterReEnterClassEntity data) {
        this.edit = preferences.edit();
        String json = "";

        if (data != null) {
            json = mGson.toJson(data);
        }

        this.edit.putString(RE_ENTER_CLASS, json);
        this.edit.apply();
    }

    /**
     * 得到 Flutter 回到页面时候重新的进入教室的 json
     */
    public FlutterReEnterClassEntity getFlutterReEnterClass() {
        String json = this.preferences.getString(RE_ENTER_CLASS, "");

        if(TextUtils.isEmpty(json)){
            return null;
        }

        return mGson.fromJson(json, FlutterReEnterClassEntity.class);
    }


    /**
     * 保存 Flutter 回到页面时候强制退出教室的 json
     */
    public void setRNForceExitClass(String data) {
        this.edit = preferences.edit();
        this.edit.putString(FORCE_EXIT_CLASS, data);
        this.edit.apply();
    }

    /**
     * 得到 Flutter 回到页面时候强制退出教室的 json
     */
    public RNForceExitClassEntity getRNForceExitClass() {
        String json = this.preferences.getString(FORCE_EXIT_CLASS, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return mGson.fromJson(json, RNForceExitClassEntity.class);
    }

    public void setSavePushToNativeWebViewActivity(PushWebViewEntity data) {
        this.edit = preferences.edit();
        String json = mGson.toJson(data);
        this.edit.putString(SAVE_PUSH_MESSAGE_TO_WEB_VIEW, json);
        this.edit.apply();
    }

    public PushWebViewEntity getSavePushToNativeWebViewActivity() {


        String json = this.preferences.getString(SAVE_PUSH_MESSAGE_TO_WEB_VIEW, "");

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return mGson.fromJson(json, PushWebViewEntity.class);
    }

    public void setIsMinorGuideOver(boolean isOver) {
        this.edit = preferences.edit();
        this.edit.putBoolean(IS_MINOR_GUIDE_OVER, isOver);
        this.edit.apply();
    }

    public boolean getIsMinorGuideOver() {
        if (preferences == null) {
            return false;
        }
        return this.preferences.getBoolean(IS_MINOR_GUIDE_OVER, false);
    }


    public void setIsTeacherChooseGuideOver(boolean isOver) {
        this.edit = preferences.edit();
        this.edit.putBoolean(IS_TEACHER_CHOOSE_GUIDE_OVER, isOver);
        this.edit.apply();
    }

    public boolean getIsTeacherChooseGuideOver() {
        if (preferences == null) {
            return false;
        }
        return this.preferences.getBoolean(IS_TEACHER_CHOOSE_GUIDE_OVER, false);
    }


    public void setIsClassGuideOver(boolean isOver) {
        this.edit = preferences.edit();
        this.edit.putBoolean(IS_CLASS_GUIDE_OVER, isOver);
        this.edit.apply();
    }

    public boolean getIsClassGuideOver() {
        if (preferences == null) {
            return false;
        }
        return this.preferences.getBoolean(IS_CLASS_GUIDE_OVER, false);
    }

    public void setPreviewGuideStatus(PreviewGuideEntity previewGuideEntity) {
        if (previewGuideEntity == null) {
            return;
        }
        String json = mGson.toJson(previewGuideEntity);
        this.edit = preferences.edit();
        this.edit.putString(PREVIEW_GUIDE_STATUS, json);
        this.edit.apply();
    }

    public PreviewGuideEntity getPreviewGuideStatus() {

        String json = this.preferences.getString(PREVIEW_GUIDE_STATUS, "");

        if (TextUtils.isEmpty(json)) {
            return new PreviewGuideEntity();
        }
        return mGson.fromJson(json, PreviewGuideEntity.class);
    }

    public void setPreviewSupportList(List<PreviewH5SupportDevicesEntity.DevicesInfoBean> data) {
        if (data == null) {
            return;
        }
        String json = mGson.toJson(data);
        this.edit = preferences.edit();
        this.edit.putString(PREVIEW_H5_SUPPORT_LIST, json);
        this.edit.apply();
    }

    public List<PreviewH5SupportDevicesEntity.DevicesInfoBean> getPreviewSupportList() {
        String json = this.preferences.getString(PREVIEW_H5_SUPPORT_LIST, "");

        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return mGson.fromJson(json, new TypeToken<List<PreviewH5SupportDevicesEntity.DevicesInfoBean>>() {
        }.getType());
    }

    public void setPreviewNotSupportList(List<PreviewH5NotSupportDevicesEntity.NotSupportBean> data) {
        if (data == null) {
            return;
        }
        String json = mGson.toJson(data);
        this.edit = preferences.edit();
        this.edit.putString(PREVIEW_H5_NOT_SUPPORT_LIST, json);
        this.edit.apply();
    }

    public List<PreviewH5NotSupportDevicesEntity.NotSupportBean> getPreviewNotSupportList() {
        String json = this.preferences.getString(PREVIEW_H5_NOT_SUPPORT_LIST, "");

        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return mGson.fromJson(json, new TypeToken<List<PreviewH5NotSupportDevicesEntity.NotSupportBean>>() {
        }.getType());
    }


    public void setEyeProtectionTime(int time) {
        this.edit = preferences.edit();
        this.edit.putInt(EYE_PROTECTION_TIME, time);
        this.edit.apply();
    }

    public int getEyeProtectionTime() {

        int time = this.preferences.getInt(EYE_PROTECTION_TIME, 30);

        LogUtil.i(TAG, "className:UserProfileManger " +
                "methodName:getEyeProtectionTime\ttime:" + time);

        return time;
    }

    public void setHolidayData(BackgroundImageEntity.Data isHoliday) {

        this.edit = preferences.edit();

        if (isHoliday == null) {
            this.edit.putString(IS_HOLIDAY_THEME, null);

        } else {
            String json = mGson.toJson(isHoliday);
            this.edit.putString(IS_HOLIDAY_THEME, json);
        }

        this.edit.apply();
    }

    public BackgroundImageEntity.Data getHoliday() {
        String json = this.preferences.getString(IS_HOLIDAY_THEME, null);

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return mGson.fromJson(json, BackgroundImageEntity.Data.class);
    }

    public void setHomePageImageContent(String jsonContent) {

        edit = preferences.edit();
        edit.putString(HOME_PAGE_IMAGE_CONTENT, jsonContent);
        edit.apply();
    }

    public String getHomePageImageContent() {

        return this.preferences.getString(HOME_PAGE_IMAGE_CONTENT, "");
    }

    public void setFirstWelcomeToMedalTreasureMedal(boolean isFirst) {
        edit = preferences.edit();
        edit.putBoolean(WELCOME_TO_MEDAL_TREASURE_CHEST, isFirst);
        edit.apply();
    }

    public boolean getIsFirstWelcomeToMedalTreasureMedal() {
        return preferences.getBoolean(WELCOME_TO_MEDAL_TREASURE_CHEST, false);
    }

    public void setIsFirstLearnMedalRecordMusicPlay(boolean isFirst) {
        edit = preferences.edit();
        edit.putBoolean(LEARN_MEDAL_RECORD_MUSIC, isFirst);
        edit.apply();
    }

    public boolean getIsFirstLearnMedalRecordMusic() {
        return preferences.getBoolean(LEARN_MEDAL_RECORD_MUSIC, false);
    }


    public void setMedalToBePicked(MedalsToBePicked.DataBean data) {
        edit = preferences.edit();

        if (data == null) {
            LogUtil.e(TAG, "className:UserProfileManger " +
                    "methodName:setMedalToBePicked\t" + "data is null");
            edit.putString(MEDAL_TO_BE_PICKED, "");
            edit.apply();
            return;
        }

        String json = mGson.toJson(data);
        edit.putString(MEDAL_TO_BE_PICKED, json);
        edit.apply();
    }

    public RNHomeworkEvent getSaveRnHomeworkEventContent() {

        String json = preferences.getString(SAVE_RN_HOMEWORK_EVENT_CONTENT, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return mGson.fromJson(json, RNHomeworkEvent.class);
    }

    /**
     * 保存 RN课程首页发送给教授的消息内容
     */
    public void setSaveRnHomeworkEventContent(RNHomeworkEvent rnHomeworkEvent) {
        edit = preferences.edit();
        String json = mGson.toJson(rnHomeworkEvent);

        edit.putString(SAVE_RN_HOMEWORK_EVENT_CONTENT, json);
        edit.apply();
    }

    /**
     * 得到待上课 勋章信息
     */
    public MedalsToBePicked.DataBean getMedalToBePicked() {
        String json = preferences.getString(MEDAL_TO_BE_PICKED, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return mGson.fromJson(json, MedalsToBePicked.DataBean.class);
    }

    /**
     * 是否可以取消上课
     */
    public void setCanOrderClass(boolean canOrder){
        this.edit = preferences.edit();
        edit.putBoolean(CAN_ORDER_CLASS, canOrder);
        edit.apply();
    }
    public boolean getCanOrderClass(){
       return  this.preferences.getBoolean(CAN_ORDER_CLASS, false);
    }

    public void setMicroVideoType(@IjkVideoWithSystemView.TYPE int type) {
        this.edit = preferences.edit();
        edit.putInt(MICRO_LAST_VIDEO_TYPE, type);
        edit.apply();
    }

    public int getMicroVideoType() {
        return this.preferences.getInt(MICRO_LAST_VIDEO_TYPE, 1);
    }

}
