/*
 * Keeps per-class download url lists in one JSON string stored through UserProfileManger. The
 * singleton reloads the whole list with initData before each update, edits it in memory and writes
 * the full list back, so the stored string, not mList, holds the state between calls.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.entity.DownloadHistoryEntity;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 管理每节课下载到地址
 */
public class PlaybackHistoryManager
{
    private List<DownloadHistoryEntity> mList;
    private Gson mGson;
    private PlaybackHistoryManager()
    {

    }

    private static class Singleton
    {
        private static final PlaybackHistoryManager INSTANCE = new PlaybackHistoryManager();
    }

    public static PlaybackHistoryManager getInstance()
    {
        return Singleton.INSTANCE;
    }

    /**
     * 保存本节课下载到地址集
     * @param mClassId
     * @param needDownloadUrlSet
     */
    public void setClassInfo(String mClassId, Set<String> needDownloadUrlSet )
    {
        // Reloads stored history on every call, replaces the url list of the first entry with a
        // matching id and stores the history again. No entry is added when none matches, and an
        // entry with a null list stays as it is.
        LogUtil.d("PlaybackHistoryManager", "setClassInfo");
        if ( TextUtils.isEmpty( mClassId ) || needDownloadUrlSet == null )
        {
            return;
        }
        initData();
        if ( mList == null )
        {
            return;
        }
        DownloadHistoryEntity downloadHistoryEntity;
        List<String> downloadUrl;
        for ( int i = 0; i < mList.size(); i++ )
        {
            downloadHistoryEntity = mList.get(i);
            if ( mClassId.equals( downloadHistoryEntity.id ) )
            {
                downloadUrl = downloadHistoryEntity.downloadUrl;
                if ( downloadUrl == null )
                {
                    return;
                }
                // The entity's own list is cleared and refilled, so the set's iteration order
                // becomes the stored order.
                downloadUrl.clear();
                for ( String url :
                        needDownloadUrlSet)
                {
                    downloadUrl.add( url );
                }
                // mGson is created only on initData's parse branch, and a match needs a non-empty
                // list, which only that branch produces, so mGson is set here. The whole list is
                // written back, not just this entry.
                UserProfileManger.getInstance().setDownloadHistory( mGson.toJson( mList ) );
                return;
            }
        }
    }

    /**
     * 从本地读取下载历史, 没有时为空列表
     */
    private void initData()
    {
        // An empty stored string gives an empty list; otherwise Gson parses the list, and a stored
        // JSON "null" yields a null mList, which setClassInfo checks.
        String data = UserProfileManger.getInstance().getDownloadHistory();
        if ( TextUtils.isEmpty(data) )
        {
            mList = new ArrayList<>();
        }
        else
        {
            if ( mGson == null )
            {
                mGson = new Gson();
            }
            mList = mGson.fromJson(data, new TypeToken<List<DownloadHistoryEntity>>() {}.getType());
        }
    }
}
