/*
 * Plays several audio clips at once, one MediaPlayer per caller-supplied id, and reports the end
 * of each clip to a web-bridge callback. startPlayAudio stops and releases any player already
 * stored under the id, builds a new one with createMediaPlayer, and stores it in mediaMap. The new
 * player prepares in the background and starts itself once it is ready. On completion, the
 * listener passes the id to the callback and then calls stopPlayAudio to release the player and
 * drop its entry. clear stops and releases every stored player and empties the map.
 */
package com.vellerel.landiclassplatform.tool.music;

import android.media.MediaPlayer;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.web.CallBackFunction;

import java.io.IOException;
import java.util.Map;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class MusicHelper {
    private static final String TAG = "InteractivePreviewMusic";

    public static final String TYPE_DEFAULT = "1";
    public static final String TYPE_ANIMATION_COURSE = "2";

    /**
     * Players keyed by the caller's id, with at most one player per id. An entry leaves the map on
     * completion, on stopPlayAudio, or on clear.
     */
    private final ArrayMap<String, MediaPlayer> mediaMap = new ArrayMap<>();

    /**
     * Reusing an id first stops and releases the old player, so two players never sound under one
     * id. The new player is stored before it has finished preparing.
     */
    public void startPlayAudio(String id, String url, Object callBackFunction) {
        stopPlayAudio(id, url);
        MediaPlayer mediaPlayer = createMediaPlayer(id, url, callBackFunction);
        mediaMap.put(id, mediaPlayer);
    }

    /**
     * Does nothing for an id with no entry. Otherwise the stored player is stopped and released
     * before its entry is removed.
     */
    public void stopPlayAudio(String id, String url) {
        if (mediaMap.containsKey(id)) {
            MediaPlayer mediaPlayer = mediaMap.get(id);
            if (doStopAndReleaseMedia(mediaPlayer)) {
                return;
            }
            mediaMap.remove(id);
        }
    }

    /**
     * Returns true only for a null player, meaning nothing was stopped. Returns false after stop
     * and release, after which that player can no longer be used.
     */
    private boolean doStopAndReleaseMedia(MediaPlayer mediaPlayer) {
        LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:doStopAndReleaseMedia");
        if (mediaPlayer == null) {
            LogUtil.e(TAG, "className:InteractivePreviewMusicHelper methodName:doStopAndReleaseMedia");
            return true;
        }
        LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:doStopAndReleaseMedia release resource");
        mediaPlayer.stop();
        mediaPlayer.release();
        return false;
    }

    public void clear() {
        LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:clear");
        if (mediaMap.size() == 0) {
            LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:clear mediamap size is zero");
            return;
        }
        // Every stored player is stopped and released inside the loop, and the map is emptied in a
        // single call afterwards, because removing entries during the for-each would disturb the
        // iteration.
        for (Map.Entry<String, MediaPlayer> entry : mediaMap.entrySet()) {
            LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:clear\tid:" + entry.getKey());
            doStopAndReleaseMedia(entry.getValue());
        }
        mediaMap.clear();
    }

    /**
     * Returns the player even when setDataSource throws IOException. In that case the callback
     * gets the id at once, and the returned player is never prepared or started.
     */
    public MediaPlayer createMediaPlayer(final String id, final String url, final Object callBackFunction) {
        LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:createMediaPlayer\turl:" + url);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            // Loading runs in the background and playback begins only in onPrepared, so the caller
            // does not block while the url loads.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:onPrepared");
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.e(TAG, "className:InteractivePreviewMusicHelper methodName:onError\twhat:" + what + "\textra:" + extra);
                    // Returning false lets MediaPlayer go on to call the completion listener, so
                    // an error still reaches the callback and the cleanup.
                    return false;
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:onInfo\twhat:" + what + "\textra:" + extra);
                    return false;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:onBufferingUpdate\tpercent:" + percent);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil.i(TAG, "className:InteractivePreviewMusicHelper methodName:onCompletion");
                    // The callback is dispatched by type: a CallBackFunction or a
                    // WVJBResponseCallback receives the id, while null or any other object is
                    // ignored.
                    Object callBack = callBackFunction;
                    if (callBack instanceof CallBackFunction) {
                        ((CallBackFunction) callBack).onCallBack(id);
                    } else if (callBack instanceof WVJBWebView.WVJBResponseCallback) {
                        ((WVJBWebView.WVJBResponseCallback) callBack).onResult(id);
                    }
                    // After notifying, the finished player is stopped, released and removed, so a
                    // later startPlayAudio with this id starts fresh.
                    stopPlayAudio(id, url);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            notifyCallBack(id, callBackFunction);
        }

        return mediaPlayer;
    }

    /**
     * Uses the same type dispatch as onCompletion and is reached when the data source cannot be
     * set.
     */
    private void notifyCallBack(String id, Object callBack) {
        if (callBack instanceof CallBackFunction) {
            ((CallBackFunction) callBack).onCallBack(id);
        } else if (callBack instanceof WVJBWebView.WVJBResponseCallback) {
            ((WVJBWebView.WVJBResponseCallback) callBack).onResult(id);
        }
    }


    public class Music {
        public String url;
        public String native_type;
        public String id;

    }
}
