/*
 * Drives the home screen's network work. Each Presenter method starts one request through the Apis
 * singleton and relays the parsed result to the View given to the constructor. The callbacks share
 * only the context and view fields. The background-image and medal requests unpack the response
 * envelope and check each level for null before passing on the inner data. checkH5Status instead
 * hands off to WebH5ClassManager.
 */
package com.vellerel.landiclassplatform.contract.presenter;

import android.content.Context;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.contract.callback.HomeActivityContract;
import com.vellerel.landiclassplatform.entity.BackgroundImageEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.entity.MedalsToBePicked;
import com.vellerel.landiclassplatform.global.h5.WebH5ClassManager;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class HomeActivityPresenter implements HomeActivityContract.Presenter {

    private static final String TAG = "HomeActivityPresenter";

    private HomeActivityContract.View mView;
    private Context context;

    /**
     * Both arguments are kept for the presenter's lifetime and used inside every request callback
     * below.
     */
    public HomeActivityPresenter(Context context, HomeActivityContract.View view) {
        this.context = context;
        this.mView = view;
    }


    @Override
    public void getBackgroundImageResource() {
        LogUtil.i(TAG, "className:HomeActivityPresenter methodName:getBackgroundImageResource\t");
        // A missing body or data block is reported to the View as failure, the same as a request
        // error. This way the screen is told about the failure instead of getting no answer at
        // all.
        Apis.getInstance().getAppBgImages(context, new AsyncHttpClientUtil.RestResponseHandler<BackgroundImageEntity>() {
            @Override
            public void onSuccess(BackgroundImageEntity backgroundImageEntity) {
                LogUtil.i(TAG, "className:HomeActivityPresenter methodName:getBackgroundImageResource->onSuccess\t");
                if (backgroundImageEntity == null) {
                    LogUtil.e(TAG, "className:HomeActivityPresenter methodName:getBackgroundImageResource->onSuccess\tbackgroundImageEntity is null");
                    mView.onGetBackgroundImageFailure();
                    return;
                }
                BackgroundImageEntity.Data data = backgroundImageEntity.data;
                if (data == null) {
                    LogUtil.i(TAG, "className:HomeActivityPresenter methodName:getBackgroundImageResource->onSuccess\tdata is null");
                    mView.onGetBackgroundImageFailure();
                    return;
                }
                // These three strings are forwarded unchanged, with no null or format checks on
                // the individual fields.
                String isDay = data.is_day;
                String padResolutionRatio16to10 = data.padResolutionRatio16to10;
                String padResolutionRatio4to3 = data.padResolutionRatio4to3;

                LogUtil.i(TAG, "className:MinorFragmentPresenter methodName:getBackgroundImageResource->onSuccess\tisDay:" + isDay + "\tpadResolutionRatio16to10:" + padResolutionRatio16to10
                        + "\tpadResolutionRatio4to3:" + padResolutionRatio4to3);
                mView.onGetBackgroundImageSuccess(isDay, padResolutionRatio16to10, padResolutionRatio4to3);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.e(TAG, "className:MinorFragmentPresenter methodName:getBackgroundImageResource->onFailed\t" + entity.getErrorMsg());
                mView.onGetBackgroundImageFailure();
            }
        });
    }

    /**
     * 获取勋章池详情
     */
    @Override
    public void getPickedMedals(String url) {
        // url is passed straight to the request. The View sees data only when the response, its
        // data block and a non-empty detail list are all present.
        Apis.getInstance().getPickedMedals(context, url, new AsyncHttpClientUtil.RestResponseHandler<MedalsPickedEntity>() {

            @Override
            public void onSuccess(MedalsPickedEntity pickedMedalsEntity) {
                if (pickedMedalsEntity == null) {
                    LogUtil.e(TAG, "className:HomeActivityPresenter methodName:getPickedMedals->onSuccess\tpickedMedalsEntity is null");
                    return;
                }
                MedalsPickedEntity.DataBean data = pickedMedalsEntity.data;
                if (data == null) {
                    LogUtil.e(TAG, "className:HomeActivityPresenter methodName:getPickedMedals->onSuccess\tdata  is null");
                    return;
                }
                List<MedalsPickedEntity.DetailListBean> detailList = data.detail_list;
                // An empty list counts the same as a missing one. For example, a detail_list of
                // size 0 ends here with only a log line and no call to the View.
                if (detailList == null || detailList.size() == 0) {
                    LogUtil.e(TAG, "className:HomeActivityPresenter methodName:getPickedMedals->onSuccess\tdetailList is null");
                    return;
                }

                mView.onGetMedalSystemFerriesData(detailList, data.medal_box);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.e(TAG, "className:HomeActivityPresenter methodName:getPickedMedals onFailed\t" + entity.getErrorMsg());

            }

            // Completion is reported from onFinish rather than from onSuccess. So it is still sent
            // when the checks above return early without delivering data.
            @Override
            public void onFinish() {
                super.onFinish();
                mView.onGetMedalSystemFinish();
            }
        });


    }

    @Override
    public void getMedalToBePicked() {
        // Unlike the other requests here, empty responses are dropped without telling the View. A
        // request failure instead shows a long toast.
        Apis.getInstance().getMedalToBePicked(context, new AsyncHttpClientUtil.RestResponseHandler<MedalsToBePicked>() {
            @Override
            public void onSuccess(MedalsToBePicked medalsToBePicked) {

                if (medalsToBePicked == null) {
                    return;
                }


                MedalsToBePicked.DataBean data = medalsToBePicked.data;
                if (data == null) {
                    return;
                }

                mView.onGetMedalToBePicked(data);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                LogUtil.e(TAG, "className:HomeActivityPresenter methodName:onFailed\t" + entity.getErrorMsg());
                // The toast text comes from the Application instance rather than from the stored
                // context.
                ToastUtil.showLong(MyApplication.getInstance().getString(R.string.string_data_acquire_failure));
                super.onFailed(entity);
            }
        });
    }

    @Override
    public void checkH5Status() {

        // init is called before checkClassHtmlData on every check. The check itself and its
        // results stay inside that manager.
        WebH5ClassManager.getInstance().init();
        WebH5ClassManager.getInstance().checkClassHtmlData();


    }
}
