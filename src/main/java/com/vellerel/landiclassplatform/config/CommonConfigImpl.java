/*
 * Loads server-side settings on demand. callConfig stores the context, then starts six independent
 * async requests: a server time check and five getConfigByKey lookups. These fetch the MQTT
 * heartbeat interval, the late countdown settings, the class messages for students, and the lists
 * of devices that do not and do support the H5 preview. Nothing here waits for one request before
 * starting the next. Each success handler walks the nested response and stops at the first null or
 * empty level, logging at some levels. Otherwise it stores the value in the UserProfileManger
 * singleton. The heartbeat, late-time and class-message handlers also log failures after the base
 * onFailed.
 */
package com.vellerel.landiclassplatform.config;

import android.content.Context;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.ClassMsgForStudentEntity;
import com.vellerel.landiclassplatform.entity.LateTimeLimitedEntity;
import com.vellerel.landiclassplatform.entity.MqttHBIntervalEntity;
import com.vellerel.landiclassplatform.entity.PreviewH5NotSupportDevicesEntity;
import com.vellerel.landiclassplatform.entity.PreviewH5SupportDevicesEntity;
import com.vellerel.landiclassplatform.entity.VerifyTimeNowEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class CommonConfigImpl implements ICommonConfig {
    private static final String TAG = "CommonConfigImpl";
    /**
     * Assigned only in callConfig; the public methods called directly read whatever context it
     * last stored, which is null before the first callConfig.
     */
    private Context mContext;

    @Override
    public void callConfig(Context context) {
        LogUtil.i(TAG,"className:"+TAG+" methodName:callConfig");
        mContext = context;
        checkTimeOffset();
        getMqttHeartBeatIntervalConfig();
        getLateTimeLimited();
        getClassContent();
        getNotSupportH5PreviewDevices();
        getSupportH5PreviewDevices();
    }

    private void getSupportH5PreviewDevices() {
        LogUtil.i(TAG,"className:"+TAG+" methodName:getSupportH5PreviewDevices");

        // The config key names the server entry, and the handler's type parameter decides which
        // entity the response is parsed into.
        Apis.getInstance().getConfigByKey(mContext, "android_h5_preview_support_devices",new AsyncHttpClientUtil.RestResponseHandler<PreviewH5SupportDevicesEntity>() {

            @Override
            public void onSuccess(PreviewH5SupportDevicesEntity previewH5SupportDevicesEntity) {
                if(previewH5SupportDevicesEntity == null){
                    return;
                }

                PreviewH5SupportDevicesEntity.DataBean data = previewH5SupportDevicesEntity.data;
                if(data == null){
                    return;
                }

                PreviewH5SupportDevicesEntity.AndroidH5PreviewSupportDevicesBean android_h5_preview_support_devices = data.android_h5_preview_support_devices;
                if(android_h5_preview_support_devices == null){
                    return;
                }

                List<PreviewH5SupportDevicesEntity.DevicesInfoBean> support = android_h5_preview_support_devices.support;
                // A missing or empty list returns before the setter, so any previously stored
                // support list is kept.
                if(support == null || support.size() == 0){
                    return;
                }

                for (PreviewH5SupportDevicesEntity.DevicesInfoBean bean : support) {
                    LogUtil.i(TAG,"className:"+TAG+" methodName:onSuccess\t"+" 当前支持打开互动预习的设备信息:"+bean.toString());
                }

                // Stored only after every device has been logged.
                UserProfileManger.getInstance().setPreviewSupportList(support);
            }
        });
    }

    private void getNotSupportH5PreviewDevices() {
        LogUtil.i(TAG,"className:"+TAG+" methodName:getNotSupprotH5PreviewDevices\t");
        Apis.getInstance().getConfigByKey(mContext, "android_h5_preview_not_support_devices",new AsyncHttpClientUtil.RestResponseHandler<PreviewH5NotSupportDevicesEntity>() {
            @Override
            public void onSuccess(PreviewH5NotSupportDevicesEntity previewH5NotSupportDevicesEntity) {
                if(previewH5NotSupportDevicesEntity == null){
                    return;
                }

                PreviewH5NotSupportDevicesEntity.DataBean data = previewH5NotSupportDevicesEntity.data;
                if(data == null){
                    return;
                }

                PreviewH5NotSupportDevicesEntity.AndroidH5PreviewNotSupportDevicesBean android_h5_preview_not_support_devices = data.android_h5_preview_not_support_devices;
                if(android_h5_preview_not_support_devices == null){
                    return;
                }
                
                List<PreviewH5NotSupportDevicesEntity.NotSupportBean> notSupport = android_h5_preview_not_support_devices.notSupport;
                // As with the support list, an empty result leaves any earlier not-supported list
                // in place.
                if(notSupport == null || notSupport.size() == 0){
                    return;
                }
                UserProfileManger.getInstance().setPreviewNotSupportList(notSupport);
            }
        });
    }

    @Override
    public void checkTimeOffset() {
        // The response echoes the client send time and gives the server's timestamp and processing
        // delay, from which the clock offset is estimated.
        Apis.getInstance().verifyTimeNow(mContext, new AsyncHttpClientUtil.RestResponseHandler<VerifyTimeNowEntity>() {

            @Override
            public void onSuccess(VerifyTimeNowEntity entity) {
                if (entity == null || entity.data == null) {
                    LogUtil.e(TAG, "verify time now entity is null");
                } else {
                    LogUtil.i(TAG, "checkTimeOffSet data:" + entity.data.toString());
                    if (entity.data != null) {
                        long clientLocalTs = System.currentTimeMillis();
                        long clientLocalTsOfBefore = entity.data.client_local_ts;
                        long serverLocalTs = entity.data.server_local_ts;
                        long serverDelay = entity.data.server_delay;
                        // The delay is the one-way transit time: round trip minus server
                        // processing, halved with integer division. For example, if the request
                        // goes out at 1000, the server reports 5200 with a delay of 100, and the
                        // reply arrives at 1300, then delay = (1300 − 1000 − 100) / 2 = 100. Then
                        // clientTsCalc = 1200 and offset = 4000, so the server clock is 4000 ahead
                        // of this device.
                        long delay = (clientLocalTs - clientLocalTsOfBefore - serverDelay) / 2;
                        long clientTsCalc = clientLocalTs - delay;
                        long offset = serverLocalTs - clientTsCalc;
                        LogUtil.i("MainListAdapter", "offset:" + offset);
                        // The offset is in the same units as System.currentTimeMillis; a positive
                        // value means the server is ahead.
                        UserProfileManger.getInstance().setTimeOffset(offset);
                    }
                }
            }
        });
    }

    /**
     * mqtt hb interval
     */
    @Override
    public void getMqttHeartBeatIntervalConfig() {
        LogUtil.i(TAG, "getMqttHeartBeatIntervalConfig");
        Apis.getInstance().getConfigByKey(mContext, "heartbeat_interval", new AsyncHttpClientUtil.RestResponseHandler<MqttHBIntervalEntity>() {
            @Override
            public void onSuccess(MqttHBIntervalEntity entity) {
                LogUtil.i(TAG, "getMqttHeartBeatIntervalConfig onSuccess");
                if (entity == null) {
                    LogUtil.e(TAG, "mqtt heart beat entitiy null");
                } else {
                    MqttHBIntervalEntity.DataBean data = entity.data;
                    if (data == null) {
                        LogUtil.e(TAG, "mqtt heart beat data null");
                        return;
                    }
                    String heartbeatInterval = data.heartbeat_interval;
                    // An empty value returns before the setter, leaving the stored heartbeat
                    // interval unchanged.
                    if (TextUtils.isEmpty(heartbeatInterval)) {
                        LogUtil.e(TAG, "mqtt heart beat interval is empty");
                        return;
                    }
                    LogUtil.i(TAG, "onSuccess\theartbeatInterval:" + heartbeatInterval);

                    int heartbeatIntervalInt = NumberUtil.toInt(heartbeatInterval, 30);
                    UserProfileManger.getInstance().setMqttHeartBeatInterval(heartbeatIntervalInt);
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.e(TAG, "getMqttHeartBeatIntervalConfig:" + entity.getErrorMsg());
            }
        });
    }

    /**
     * 迟到超时时间
     */
    @Override
    public void getLateTimeLimited() {
        LogUtil.i(TAG, "getLateTimeLimited");
        Apis.getInstance().getConfigByKey(mContext, "class_late_count_down", new AsyncHttpClientUtil.RestResponseHandler<LateTimeLimitedEntity>() {

            @Override
            public void onSuccess(LateTimeLimitedEntity entity) {
                LogUtil.i(TAG, "getLateTimeLimited onSuccess");
                if (entity == null) {
                    LogUtil.e(TAG, "late time limit entity null");
                    return;
                }
                LateTimeLimitedEntity.DataBean data = entity.data;
                if (data == null) {
                    LogUtil.e(TAG, "late time limit data null");
                    return;
                }

                LateTimeLimitedEntity.DataBean.ClassLateCountDownBean classLateCountDown = data.class_late_count_down;
                if (classLateCountDown == null) {
                    LogUtil.e(TAG, "class late count down bean is null");
                    return;
                }
                // Both limit and show must be non-empty; if either is missing, neither setting is
                // stored.
                String limit = classLateCountDown.limit;
                String show = classLateCountDown.show;
                if (TextUtils.isEmpty(limit)) {
                    LogUtil.e(TAG, "getLateTimeLimited limit is empty");
                    return;
                }

                if (TextUtils.isEmpty(show)) {
                    LogUtil.e(TAG, "getLateTimeLimited show is empty");
                    return;
                }

                int limitInt = NumberUtil.toInt(limit);
                int showInt = NumberUtil.toInt(show);
                LogUtil.d(TAG, "onSuccess\tlimitInt:" + limitInt + "\tshowInt:" + showInt);

                UserProfileManger.getInstance().setLateTimeLimit(limitInt);
                // Only a show value of 1 turns the countdown display on; any other number, such as
                // 0, turns it off.
                UserProfileManger.getInstance().setCDClassShow(showInt == 1);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.e(TAG, "getLateTimeLimited:" + entity.getErrorMsg());
            }
        });
    }
    @Override
    public void getClassContent() {
        LogUtil.i(TAG, "CommonConfigImpl Method getClassContent");
        Apis.getInstance().getConfigByKey(mContext, "class_msg_for_student", new AsyncHttpClientUtil.RestResponseHandler<ClassMsgForStudentEntity>() {
            @Override
            public void onSuccess(ClassMsgForStudentEntity classMsgForStudentEntity) {
                if (classMsgForStudentEntity == null ) {
                    LogUtil.e(TAG, "CommonConfigImpl Method getClassContent onSuccess classMsgForStudentEntity classMsgForStudentEntity is null");
                    return;
                }
                ClassMsgForStudentEntity.DataBean data = classMsgForStudentEntity.data;
                if (data == null) {
                    LogUtil.e(TAG, "CommonConfigImpl Method getClassContent onSuccess data is null");
                    return;
                }
                List<ClassMsgForStudentEntity.ClassMsgForStudentBean> classMsgForStudent = data.class_msg_for_student;
                // A missing or empty list is logged and any previously stored class messages are
                // kept.
                if (classMsgForStudent == null || classMsgForStudent.size() == 0) {
                    LogUtil.e(TAG, "CommonConfigImpl Method getClassContent onSuccess student list is emtpy or student list size is zero");
                    return;
                }
                UserProfileManger.getInstance().setClassMessageForStudent(classMsgForStudent);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.e(TAG, "CommonConfigImpl onFailed\tentity.getErrorMsg():" + entity.getErrorMsg());
            }
        });
    }
}
