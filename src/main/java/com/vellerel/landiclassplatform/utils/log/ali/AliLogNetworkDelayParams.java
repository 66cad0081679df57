/*
 * Builds the JSON body for a class network-delay log. The delay, the quality and the RTC SDK name
 * and version go into an AliLogEntity, serialized once. The type is always NETWORK_WARNING and the
 * scene is always SCENE_CLASS.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.log.ali.entity.AliLogEntity;

/**
 * @des:课堂网络延迟
 */
public class AliLogNetworkDelayParams extends BaseAliLogParams {
    private final String mJson;

    /**
     * @param pub  公网延迟(保留2位小数)
     * @param type 厂商名称(agora或tencent)
     * @param ver  SDK版本号
     */
    public AliLogNetworkDelayParams(float pub,
                                    @SdkType String type,
                                    String ver, int quality) {
        AliLogEntity aliLogEntity = new AliLogEntity();
        // The delay is cut to two decimals as text, then parsed back to a double so the JSON holds
        // a number rather than a string.
        String s = NumberUtil.keepTwoDecimalPlaces(pub);
        double v = Double.parseDouble(s);
        aliLogEntity.perf.net.pub = v;
        aliLogEntity.perf.net.sdk.quality = quality;
        aliLogEntity.perf.net.sdk.type = type;
        aliLogEntity.perf.net.sdk.ver = ver;
        // The JSON is fixed at construction. getJsonData only returns this stored string.
        mJson = aliLogEntity.toString(mGson);

    }

    @Override
    protected String getJsonData() {
        return mJson;
    }

    @Override
    protected String getLogType() {
        return Type.NETWORK_WARNING;
    }

    @Override
    protected String getScene() {
        return Scene.SCENE_CLASS;
    }
}
