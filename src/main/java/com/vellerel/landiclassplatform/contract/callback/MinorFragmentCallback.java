/*
 * getMinorData requests the page data. The View receives it as MinorHomeEntity.Data or gets a
 * failure notice.
 */
package com.vellerel.landiclassplatform.contract.callback;

import com.vellerel.landiclassplatform.entity.MinorHomeEntity;

public interface MinorFragmentCallback {
    interface View {
        void onGetMinorHomepageFailure();
        void onGetMinorHomepageSuccess(MinorHomeEntity.Data data);
    }

    interface Presenter {
        void getMinorData();
    }
}
