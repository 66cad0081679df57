/*
 * Requests the older-format preview materials for one class and passes the data from the response
 * to the view. The view is fixed in the constructor, while the context and class id are given on
 * each call to getPreviewPadData. When the response entity is null, the method only logs and the
 * view is not called. A failed request logs the error and shows a toast, also without calling the
 * view.
 */
package com.vellerel.landiclassplatform.contract.presenter;

import android.content.Context;

import com.vellerel.landiclassplatform.contract.callback.PreviewPadCallback;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class PreviewPadActivityPresenter implements PreviewPadCallback.Presenter {
    private static final String TAG = "PreviewPadActivityPresenter";
    private PreviewPadCallback.View view;

    public PreviewPadActivityPresenter(PreviewPadCallback.View view) {
        this.view = view;
    }

    @Override
    public void getPreviewPadData(Context context, String classId) {
        Apis.getInstance().getOldVersionPreviewMaterials(context, classId, new AsyncHttpClientUtil.RestResponseHandler<PreviewOldMaterialsEntity>() {
            @Override
            public void onStart() {
                super.onStart();
                LogUtil.i(TAG, "className:PreviewPadActivityPresenter methodName:onStart\t");
            }

            @Override
            public void onSuccess(PreviewOldMaterialsEntity previewOldMaterialsEntity) {
                if (previewOldMaterialsEntity == null) {
                    LogUtil.e(TAG, "className:PreviewPadActivityPresenter methodName:onSuccess\tpreviewOldMaterialsEntity is null");
                    return;
                }

                PreviewOldMaterialsEntity.Data data = previewOldMaterialsEntity.data;
                // data is passed on without a null check, so the view receives null when the
                // response has no data field.
                view.getPreviewPadDataBack(data);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                LogUtil.e(TAG, "className:PreviewPadActivityPresenter methodName:onFailed\t" + baseEntity.getErrorMsg());
                ToastUtil.showShort("数据加载失败，请退出后重试");
            }
        });
    }
}
