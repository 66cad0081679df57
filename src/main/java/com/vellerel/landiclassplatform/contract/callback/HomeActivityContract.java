/*
 * View and presenter interfaces for the home screen. The presenter requests background images,
 * medal data and an H5 update check, and reports the results back through the View methods.
 */
package com.vellerel.landiclassplatform.contract.callback;

import com.vellerel.landiclassplatform.entity.MedalBoxEntity;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.entity.MedalsToBePicked;

import java.util.List;

/**
 * 主页面的callback接口集合
 */
public interface HomeActivityContract {

    interface View {
        void onGetBackgroundImageSuccess(String is_day, String padResolutionRatio16to10, String padResolutionRatio4to3);


        void onGetBackgroundImageFailure();

        void onGetMedalSystemFerriesData(List<MedalsPickedEntity.DetailListBean> detailList, MedalBoxEntity medalBox);

        /**
         * Signals that the picked-medals request ended, whether or not any data arrived.
         */
        void onGetMedalSystemFinish();

        void onGetMedalToBePicked(MedalsToBePicked.DataBean dataBean);
    }

    interface Presenter {
        void getBackgroundImageResource();


        void getPickedMedals(String url);

        void getMedalToBePicked();


        /**
         * 检查 h5 是否有更新
         */
        void checkH5Status();
    }
}
