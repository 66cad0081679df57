/*
 * Fetches the playback list through the shared Apis instance and passes the result to a
 * ResultListener. On success the listener gets the list's data field. On failure it gets the error
 * entity and the refresh flag. The flag is read when the failure callback runs, so it holds
 * whatever isRefresh last set at that moment.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import android.content.Context;

import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.PlaybackListEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;

import java.util.List;

/**
 * PlayBack list menu executer
 */

public class PlaybackListExecutor extends PlaybackExecutor {
    /**
     * Set only through isRefresh and false until then; it is reported back only on failure.
     */
    private boolean mIsRefresh;

    @Override
    public void get(Context context, ResultListener resultListener) {
        Apis.getInstance().getPlaybackList(context, new AsyncHttpClientUtil.RestResponseHandler<PlaybackListEntity>() {
            @Override
            public void onSuccess(PlaybackListEntity backListEntity) {
                // A null body on success ends here, so neither dataBack nor dataFail is called for
                // that request.
                if (backListEntity == null) {
                    return;
                }

                List<PlaybackListEntity.DataBean> data = backListEntity.data;
                resultListener.dataBack(data);
            }

            @Override
            public void onFailed(BaseEntity playbackListEntity) {
                super.onFailed(playbackListEntity);
                // The superclass failure handling runs before the listener is told.
                resultListener.dataFail(playbackListEntity,mIsRefresh);
            }
        });
    }

    @Override
    public void isRefresh(boolean isRefresh) {
        this.mIsRefresh=isRefresh;
    }
}
