/*
 * Fetches the minor home page data through Apis and reports the outcome to the view passed into
 * the constructor. getMinorData sends the request. Its handler posts HomeRefreshEvent(true) on the
 * default EventBus in onStart and HomeRefreshEvent(false) in onFinish, so subscribers can follow
 * the loading state. The data reaches onGetMinorHomepageSuccess only when both the entity and its
 * data field are non-null. A null at either level, or a failed request, calls
 * onGetMinorHomepageFailure instead.
 */
package com.vellerel.landiclassplatform.contract.presenter;

import android.content.Context;

import com.vellerel.landiclassplatform.contract.callback.MinorFragmentCallback;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MinorHomeEntity;
import com.vellerel.landiclassplatform.event.HomeRefreshEvent;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

public class MinorFragmentPresenter implements MinorFragmentCallback.Presenter {
    private static final String TAG = "MinorFragmentPresenter";
    private Context context;
    private MinorFragmentCallback.View callback;

    public MinorFragmentPresenter(Context context, MinorFragmentCallback.View callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getMinorData() {
        Apis.getInstance().getMinorHomePageData(context, new AsyncHttpClientUtil.RestResponseHandler<MinorHomeEntity>() {
            @Override
            public void onStart() {
                LogUtil.i(TAG, "className:MinorFragmentPresenter methodName:getMinorData->onStart\t");
                super.onStart();
                EventBus.getDefault().post(new HomeRefreshEvent(true));
            }

            @Override
            public void onSuccess(MinorHomeEntity minorHomeEntity) {
                LogUtil.i(TAG, "className:MinorFragmentPresenter methodName:getMinorData->onSuccess\t");
                // The checks run top-down, so data is read only after the entity is known to
                // exist. A null at either level is reported as a failure, not as a success with
                // empty data.
                if (minorHomeEntity == null) {
                    LogUtil.e(TAG, "className:MinorFragmentPresenter methodName:getMinorData->onSuccess\tminorHomeEntity is null");
                    callback.onGetMinorHomepageFailure();
                    return;
                }

                MinorHomeEntity.Data data = minorHomeEntity.data;
                if (data == null) {
                    LogUtil.e(TAG, "className:MinorFragmentPresenter methodName:getMinorData->onSuccess\tdata is null");
                    callback.onGetMinorHomepageFailure();
                    return;
                }

                LogUtil.i(TAG, "className:MinorFragmentPresenter methodName:getMinorData->onSuccess\t");
                callback.onGetMinorHomepageSuccess(data);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                // A failed request goes to the same view method as a null payload in onSuccess, so
                // the view cannot tell the two cases apart.
                callback.onGetMinorHomepageFailure();
                LogUtil.e(TAG, "className:MinorFragmentPresenter methodName:getMinorData->onFailed\t" + baseEntity.getErrorMsg());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LogUtil.i(TAG, "className:MinorFragmentPresenter methodName:getMinorData->onFinish\t");
                // This pairs with the true event posted in onStart, so subscribers see the end of
                // loading from this handler.
                EventBus.getDefault().post(new HomeRefreshEvent(false));
            }
        });


    }
}
