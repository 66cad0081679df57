/*
 * Builds an SDK or device fault report for the class scene. It names the current RTC SDK and its
 * version, a code, a remark, a time in seconds and the user agent. It is the only params class
 * that re-queues itself on failure: its onFailed hands the already-filled request params to
 * AliFailureRequestCacheManager for a later resend.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.utils.log.ali.entity.AliSDKDeviceReportEntity;
import com.tencent.trtc.TRTCCloud;

import io.agora.rtc.RtcEngine;

/**
 * @des:SDK设备异常
 */
public class AliLogSDKDeviceReportParams extends BaseAliLogParams {
    private static final String TAG = "AliLogSDKDeviceReportPa";

    /**
     * @param code 错误码
     */
    public AliLogSDKDeviceReportParams(String cid, int code, String remark) {
        // The short form always detects the SDK, so the empty sdk and version strings passed here
        // are replaced when a known RTC type is active.
        this(cid,"", "", code, remark, true);
    }

    /**
     * @param sdk              agora或tencent
     * @param v                版本号
     * @param code             错误码
     * @param detectSdkVersion 是否检测当前SDK版本(sdk,version原始数据)
     */
    public AliLogSDKDeviceReportParams(String cid,String sdk, String v, int code, String rmk
            , boolean detectSdkVersion) {
        // When detection is on, the SDK name and version come from whichever RTC manager type is
        // current, not from the arguments.
        if (detectSdkVersion) {
            if (RTCVideoMangerType.TRTC == RTCBaseVideoManger.type) {
                v = TRTCCloud.getSDKVersion();
                sdk = SdkType.TENCENT;
            } else if (RTCVideoMangerType.AGORA == RTCBaseVideoManger.type) {
                v = RtcEngine.getSdkVersion();
                sdk = SdkType.AGORA;
            } else {
                // If the RTC type is neither TRTC nor Agora, the constructor stops here and leaves
                // jsonData and scene null. addAliCommonParams then omits "data" and "scene" and
                // sends only type, uid and the fixed fields.
                return;
            }
        }
        AliSDKDeviceReportEntity aliSDKDeviceReportEntity = new AliSDKDeviceReportEntity();
        // A null or empty course id is reported as "0".
        aliSDKDeviceReportEntity.cid = TextUtils.isEmpty(cid) ? "0" : cid;
        aliSDKDeviceReportEntity.sdk = sdk;
        aliSDKDeviceReportEntity.v = v;
        aliSDKDeviceReportEntity.code = code;
        aliSDKDeviceReportEntity.rmk = rmk;
        // Seconds since the epoch, narrowed to int.
        aliSDKDeviceReportEntity.systime = (int) (System.currentTimeMillis() / 1000);
        aliSDKDeviceReportEntity.ua = DeviceUtil.getUserAgent();
        String json = aliSDKDeviceReportEntity.toString(mGson);
        LogUtil.i(TAG, "className:AliLogSDKDeviceReportParams methodName:AliLogSDKDeviceReportParams\tjson:"+json);
        this.scene = Scene.SCENE_CLASS;
        this.jsonData = json;
    }

    @Override
    protected String getScene() {
        return scene;
    }

    @Override
    protected String getJsonData() {
        return jsonData;
    }

    /**
     * 请求失败时缓存请求，等待之后重新发送
     */
    @Override
    public void onFailed(BaseEntity baseEntity) {
        super.onFailed(baseEntity);
        // A response error equal to the empty-response string is treated as delivered, so nothing
        // is cached.
        boolean aliRequestSuccess = AliFailureRequestCacheManager.getInstance().isAliRequestSuccess(baseEntity);
        LogUtil.i(TAG, "className:AliLogSDKDeviceReportParams methodName:onFailed\taliRequestSuccess:"+aliRequestSuccess);
        if (!aliRequestSuccess) {
            IAliFailureRequest cache = new AliFailureRequestCache();
            // By now sendToServer has already put the common fields into mLogRequestParams, so the
            // cached params can be posted again unchanged.
            cache.setRequestParams(mLogRequestParams);
            cache.setLogType(getLogType());
            AliFailureRequestCacheManager.getInstance().addFailureRequest(cache);
        }
    }

    @Override
    protected String getLogType() {
        return Type.SDK_DEVICE_REPORT;
    }


}
