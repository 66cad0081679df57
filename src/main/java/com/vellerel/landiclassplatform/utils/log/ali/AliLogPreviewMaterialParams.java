/*
 * Builds the log for opening course material. It fills an AliPrevMtrEntity with the course id,
 * URL, user agent and, for e-material only, the page. The result is serialized to jsonData under
 * the given scene and always sent as type HEARTBEAT.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.utils.log.ali.entity.AliPrevMtrEntity;

/**
 * @des: 进入课件阿里云日志参数
 */
public class AliLogPreviewMaterialParams extends BaseAliLogParams {

    private static final String TAG = "AliLogPreviewMaterialPa";

    /**
     * @param scene 场景
     */
    public AliLogPreviewMaterialParams(String cid,String url,@Scene String scene,int page) {
        AliPrevMtrEntity aliPrevMtrEntity = new AliPrevMtrEntity();
        // For every other scene the page field is left at its default, so the page argument is
        // ignored.
        if (Scene.SCENE_LM_E_MATERIAL.equals(scene)){
            //只有电子资料才有page
            aliPrevMtrEntity.prv_mtr.page = page;
        }
        aliPrevMtrEntity.prv_mtr.url = url;
        aliPrevMtrEntity.cid = cid;
        aliPrevMtrEntity.ua = DeviceUtil.getUserAgent();
        String json = aliPrevMtrEntity.toString(mGson);
        LogUtil.i(TAG, "className:AliLogPreviewMaterialParams methodName:AliLogPreviewMaterialParams\tjson:"+json);

        // The inherited fields are set here so the base class's getScene and getJsonData overrides
        // can return them in addAliCommonParams.
        this.scene = scene;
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

    @Override
    protected String getLogType() {
        return Type.HEARTBEAT;
    }
}
