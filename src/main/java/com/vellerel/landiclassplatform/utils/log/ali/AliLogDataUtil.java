/*
 * Single entry point for three log events. Each method builds the matching BaseAliLogParams
 * subclass from its arguments and calls sendToServer with the given context.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import android.content.Context;

public class AliLogDataUtil {
    private static final String TAG = "AliLogDataUtil";

    private AliLogDataUtil() {
    }

    private static class Singleton {
        private static final AliLogDataUtil INSTANCE = new AliLogDataUtil();
    }

    public static AliLogDataUtil getLogDataUtil() {
        return Singleton.INSTANCE;
    }

    /**
     * 进入课件预览
     */
    public void enterPreviewClass(Context context,String cid,
                                  String url,
                                  @BaseAliLogParams.Scene String scene, int page) {
        // The page is only kept when scene is SCENE_LM_E_MATERIAL, and the subclass constructor
        // enforces this.
        AliLogPreviewMaterialParams logParams = new AliLogPreviewMaterialParams(cid,url, scene, page);
        logParams.sendToServer(context);
    }

    /**
     * 课堂网络延迟
     */
    public void classNetworkDelay(Context context,float pub, @BaseAliLogParams.SdkType String type, String ver, int quality) {
        // Sent with caching off, so no response handler is passed and a failed delay report is
        // lost.
        BaseAliLogParams logParams = new AliLogNetworkDelayParams(pub, type, ver, quality);
        logParams.sendToServer(context);
    }

    /**
     * 上传SDK设备问题报告
     */
    public void uploadSDKDeviceReport(Context context,String cid, int code, String remark) {
        BaseAliLogParams logParams = new AliLogSDKDeviceReportParams(cid, code, remark);
        //失败时缓存请求
        logParams.setCacheAble(true);
        logParams.sendToServer(context);
    }

}
