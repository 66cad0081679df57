/*
 * Loads the playback detail of one class over HTTP and turns the response into a true or false
 * result for a ResultListener. get needs setClassId first; a success response is checked for
 * missing data or class and for an archived class, each reported as false, and otherwise handed to
 * PlaybackDataManager, whose finish callback reports true. Failures go to dataFail together with
 * the refresh flag set through isRefresh.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import android.content.Context;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class PlaybackDetailExecutor extends PlaybackExecutor<Boolean>
{
    private static final String TAG = "PlaybackDetailExecutor";
    private String mClassId;
    private boolean mIsRefresh;

    /**
     * 必传参数
     * @param id
     */
    public void setClassId(String id)
    {
        mClassId = id;
    }

    @Override
    public void get(Context context, ResultListener<Boolean> resultListener)
    {
        // Without a class id nothing is requested and the listener is never called.
        if ( mClassId == null )
        {
            return;
        }
        Apis.getInstance().getPlaybackDetail(context, mClassId, new AsyncHttpClientUtil.RestResponseHandler<PlaybackDetailEntity>()
        {
            @Override
            public void onSuccess(PlaybackDetailEntity data)
            {
                LogUtil.d(TAG, "downloadFilePath onSuccess");
                executeData( data, context, resultListener);
            }

            @Override
            public void onFailed(BaseEntity errorEntity)
            {
                super.onFailed(errorEntity);
                // mIsRefresh is read when the failure arrives, so its value at that moment is
                // passed, not the one at request time.
                resultListener.dataFail(errorEntity, mIsRefresh);
            }
        });
    }

    /**
     * 处理数据
     * @param data 处理数据
     * @param context 上下文
     * @param resultListener 监听结果
     */
    private void executeData(PlaybackDetailEntity data, Context context, ResultListener<Boolean> resultListener)
    {
        if ( data == null )
        {
            resultListener.dataBack( false );
            return;
        }
        PlaybackDetailEntity.DataBeanX dataBeanX = data.data;
        if ( dataBeanX == null )
        {
            resultListener.dataBack(false);
            return;
        }
        PlaybackDetailEntity.ClassBean classBean = dataBeanX.classX;
        if ( classBean == null )
        {
            resultListener.dataBack(false);
            return;
        }

        String isArchived = classBean.is_archived;
        LogUtil.i(TAG,
                "className:PlaybackDetailExecutor methodName:executeData" + "\t" + ":"
                        + isArchived);
        // An archived class ("1") gets a toast and false instead of playback data.
        if ( "1".equals(isArchived) )
        {
            ToastUtil.showLong(MyApplication.getInstance().getString(R.string.string_no_playback_during_long_time));
            resultListener.dataBack(false);
            return;
        }

        // dataBack(true) waits until the manager's handler has seen all three source bits on the
        // main thread; if any of them is never posted, this listener is not called.
        PlaybackDataManager.getInstance().setData(context, data, new PlaybackDataManager.DataFinishListener()
        {
            @Override
            public void onDataFinish() {
                resultListener.dataBack(true);
            }
        });
    }

    @Override
    public void isRefresh(boolean isRefresh)
    {
        mIsRefresh = isRefresh;
    }
}
