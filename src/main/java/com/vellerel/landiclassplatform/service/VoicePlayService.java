/*
 * Plays one audio source at a time through a started service: the static startService packs the
 * source, a command flag and a resource-id choice into an intent, and onStartCommand sends it to
 * stop, pause, play or release on the MediaPlayer built in onCreate. A single listener is kept in
 * the static handlerInstance; each new PLAY request first reports INTERRUPT to the listener it
 * replaces. Static flags (preparing, isPlaying, isRunning) let callers read the state without an
 * instance. Instance fields track the loaded source, the saved position and the stop reason.
 * completeHandle and errorHandle report to the listener and then drop it.
 */
package com.vellerel.landiclassplatform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerHandler;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class VoicePlayService extends Service {
    private static final String TAG = VoicePlayService.class.getName();
    /**
     * Extra keys written by startService and read back in onStartCommand and play.
     */
    public static final String PLAY_FLAG = "flag";
    public static final String DATASOURCE = "dataSource";
    public static final String PLAY_HANDLER = "handler";
    public static final String BOOL_IS_RES_ID = "BOOL_IS_RES_ID";
    /**
     * Command codes carried under PLAY_FLAG; an intent without that extra is treated as STOP.
     */
    public static final int RELEASE = -100;
    public static final int STOP = 0;
    public static final int PLAY = 1;
    public static final int PAUSE = -1;
    /**
     * Built in onCreate and released in onDestroy; commands that arrive while it is null make the
     * service stop itself.
     */
    private MediaPlayer player;
    /**
     * Source currently set on the player, which play compares against each request. It is cleared
     * to empty on error, and play rejects empty sources, so after an error the same source always
     * goes through reset again.
     */
    private String currDataSource = "";
    /**
     * Static, so it outlives any service instance; it holds one listener and is set to null once
     * onCompleted has been delivered.
     */
    private static VoicePlayerHandler handlerInstance;
    /**
     * These flags are static so the static getters work with no service bound; onDestroy sets all
     * three back to false.
     */
    private static boolean preparing = false;
    private static boolean isRunning = false;
    private static boolean isPlaying = false;
    /**
     * Saved by pause, zeroed on stop and on a new source, and passed to seekTo once preparation
     * finishes.
     */
    private int currPosition = 0;
    /**
     * Reason passed to the listener by completeHandle; PAUSE also marks a paused player so play
     * resumes it and stop still acts on it.
     */
    private int stopCode = VoicePlayerUtil.COMPLETE;

    public static boolean isPreparing() {
        return preparing;
    }

    public static boolean isPlaying() {
        return isPlaying;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void startService(Context context, String source, int playFlag
            , VoicePlayerHandler handler) {
        startService(context, source, playFlag, handler, false);
    }

    /**
     * Only PLAY installs the given handler. Any other flag is dropped while the service is not
     * running, so for example a STOP sent before any playback sends no intent and does not start
     * the service just to stop it.
     */
    public static void startService(Context context, String source, int playFlag
            , VoicePlayerHandler handler, boolean isResId) {
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "startService" + "\t" + "source:" + source + "\t" + "playFlag:" + playFlag + "\t" + "isPlaying:" + isPlaying + "\t" + "isRunning:" + isRunning);
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "startService" + "\t" + "isResId:" + isResId);
        if (playFlag == PLAY) {
            if (handlerInstance != null) {
                handlerInstance.onCompleted(VoicePlayerUtil.INTERRUPT);
            }
            handlerInstance = handler;
        } else if (playFlag != PLAY && !isRunning) {
            LogUtil.w(TAG, "className:" + "VoicePlayService" + " methodName:" + "startService" + "\t" + "playFlag != PLAY && !isRunning,so return");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, VoicePlayService.class);
        // Tells play whether to open source as a Uri through the application context or to pass it
        // to setDataSource as a string.
        intent.putExtra(BOOL_IS_RES_ID, isResId);
        intent.putExtra(PLAY_FLAG, playFlag);
        intent.putExtra(DATASOURCE, source);
        // A failed start is logged and shown as a short toast; no listener callback is made here.
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "startService" + "\t" + LogUtil.getStackTraceString(e));
            Toast.makeText(context, R.string.start_voiceplayservice_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "onStartCommand" + "\t");
        // With no intent there is no command to run, so the service stops itself.
        if (intent == null) {
            LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "onStartCommand" + "\t" + "intent is null");
            stopSelf();
            return START_NOT_STICKY;
        }
        int flag = intent.getIntExtra(PLAY_FLAG, STOP);
        if (player == null) {
            LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "onStartCommand" + "\t" + "player is null");
            stopSelf();
            return START_NOT_STICKY;
        }
        // Flag values other than the four commands fall through and do nothing.
        switch (flag) {
            case STOP:
                stop();
                break;
            case PAUSE:
                pause();
                break;
            case PLAY:
                play(intent);
                break;
            case RELEASE:
                release();
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Stopping first lets the listener receive STOP before stopSelf leads to onDestroy, which
     * releases the player.
     */
    private void release() {
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "release" + "\t");
        stop();
        stopSelf();
    }

    private void stop() {
        LogUtil.w(TAG, "className:" + "VoicePlayService" + " methodName:" + "stop" + "\t");
        // When idle this does nothing, so the listener is not told STOP a second time. A prepare
        // in progress or a pause counts as active.
        if (player == null || (!preparing && !player.isPlaying() && stopCode != VoicePlayerUtil.PAUSE)) {
            return;
        }
        // Set before completeHandle so the listener is told STOP, not the earlier reason.
        stopCode = VoicePlayerUtil.STOP;
        player.stop();
        // Zeroed so the next prepare seeks to the start.
        currPosition = 0;
        completeHandle();
    }

    private void pause() {
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "pause" + "\t");
        // Only a player that is playing is paused; a pause sent while preparing is ignored.
        if (player != null && player.isPlaying()) {
            stopCode = VoicePlayerUtil.PAUSE;
            currPosition = player.getCurrentPosition();
            player.pause();
            isPlaying = false;
        }
    }

    /**
     * Chooses from currDataSource and state: same source while preparing or playing stops it (a
     * second PLAY of the same clip toggles it off), same source paused resumes with start, same
     * source otherwise prepares again, and a new source resets the player and loads it.
     * Preparation is asynchronous; playback begins in onPrepared.
     */
    private void play(Intent intent) {
        String source = intent.getStringExtra(DATASOURCE);
        boolean isResId = intent.getBooleanExtra(BOOL_IS_RES_ID, false);
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "source:" + source);
        if (player == null) {
            LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "player is null");
            errorHandle(VoicePlayerUtil.ERROR_PLAYER_NULL, getString(R.string.mediaplayer_init_failed));
            return;
        }
        if (TextUtils.isEmpty(source)) {
            LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "source is null");
            errorHandle(VoicePlayerUtil.ERROR_SOURCE_EMPTY, getString(R.string.source_null));
            return;
        }

        // Called before any branch, including the toggle that ends in stop.
        if (handlerInstance != null) {
            handlerInstance.onPrepareing();
        }
        if (source.equals(currDataSource)) {
            LogUtil.i(TAG,
                    "currDataSource  == source from intent");
            if (preparing || player.isPlaying()) {
                LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "player.isPlaying   so stop it");
                stop();
                return;
            }
            if (stopCode == VoicePlayerUtil.PAUSE) {
                try {
                    LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "player.is PAUSE so start the player");
                    if (handlerInstance != null) {
                        handlerInstance.onStart();
                    }
                    player.start();
                    isPlaying = true;
                    stopCode = VoicePlayerUtil.COMPLETE;
                } catch (Exception e) {
                    LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "start after pause error:" + LogUtil.getStackTraceString(e));
                    errorHandle(VoicePlayerUtil.ERROR_OTHER, getString(R.string.mediaplayer_init_failed) + e.getMessage());
                }
            } else {
                LogUtil.i(TAG,  "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + " player.is not playing" + "   " +
                        "so prepare the player");
                // After stop the MediaPlayer must be prepared again before it can start, so
                // finished or stopped audio is re-prepared rather than started.
                try {
                    preparing = true;
                    player.prepareAsync();
                } catch (Exception e) {
                    LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "player.prepareAsync() error:" + LogUtil.getStackTraceString(e));
                    errorHandle(VoicePlayerUtil.ERROR_OTHER, getString(R.string.mediaplayer_init_failed) + e.getMessage());
                }
            }
        } else {
            LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" +"currDataSource  != source from intent");
            currDataSource = source;
            try {
                LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "reset and prepare the dataSource");
                // reset returns the player to its idle state so setDataSource is allowed whatever
                // state it was left in.
                player.reset();
                currPosition = 0;
                stopCode = VoicePlayerUtil.COMPLETE;
                LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "isResId:" + isResId);
                if (isResId) {
                    player.setDataSource(MyApplication.getInstance(), Uri.parse(currDataSource));
                } else {
                    player.setDataSource(currDataSource);
                }
                preparing = true;
                player.prepareAsync();
            } catch (Exception e) {
                LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "play" + "\t" + "reset and prepare the dataSource " + LogUtil.getStackTraceString(e));
                // errorHandle clears currDataSource, so retrying the same source takes this reset
                // path again.
                errorHandle(VoicePlayerUtil.ERROR_SOURCE, getString(R.string.source_format_error));
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "onDestroy" + "\t");
        if (player != null) {
            player.release();
        }
        // handlerInstance is not touched here, so a listener can outlive the service.
        isRunning = false;
        isPlaying = false;
        preparing = false;
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "onCreate" + "\t");
        // From here startService forwards non-PLAY commands as well.
        isRunning = true;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "onPrepared" + "\t" + "currPosition:" + currPosition);
                // Duration is sent to the listener before playback begins.
                int duration = mediaPlayer.getDuration();
                LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "onPrepared" + "\t" + "duration:" + duration);
                if (handlerInstance != null) {
                    handlerInstance.onDuration(duration);
                }
                stopCode = VoicePlayerUtil.COMPLETE;
                preparing = false;
                isPlaying = true;
                // start comes before seekTo; the seek then completes in onSeekComplete, which
                // reports the position and calls start again.
                player.start();
                player.seekTo(currPosition);
                if (handlerInstance != null) {
                    handlerInstance.onStart();
                }
            }
        });

        // stopCode is COMPLETE after onPrepared or a resume, so the listener hears COMPLETE. The
        // service then stops itself, and because isRunning turns false in onDestroy, later
        // non-PLAY commands are dropped.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "onCompletion" + "\t");
                player.stop();
                completeHandle();
                stopSelf();
            }
        });

        // Fires after the seekTo in onPrepared, also when the position is 0.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "onSeekComplete" + "\t");
                if (handlerInstance != null) {
                    handlerInstance.onSeeked(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                player.start();
            }
        });
        // The listener's return value is handed back to MediaPlayer; returning false, as also
        // happens with no listener, lets MediaPlayer go on to call onCompletion, which stops the
        // service.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "onError" + "\t" + "what:" + what + "\t" + "extra:" + extra);
                preparing = false;
                currDataSource = "";
                if (handlerInstance != null) {
                    return handlerInstance.onError(what, "system error while using");
                }
                return false;
            }
        });
    }


    /**
     * The listener gets the reason once and is dropped, so a later stop or completion calls no
     * one.
     */
    private void completeHandle() {
        LogUtil.i(TAG, "className:" + "VoicePlayService" + " methodName:" + "completeHandle" + "\t");
        if (handlerInstance != null) {
            handlerInstance.onCompleted(stopCode);
            handlerInstance = null;
        }
        isPlaying = false;
    }

    /**
     * Sends onCompleted with the error code first, then onError, and drops the listener; clearing
     * currDataSource forces a reload on the next play.
     */
    private void errorHandle(int code, String msg) {
        LogUtil.e(TAG, "className:" + "VoicePlayService" + " methodName:" + "errorHandle" + "\t" + "code:" + code + "\t" + "msg:" + msg);
        currDataSource = "";
        preparing = false;
        if (handlerInstance != null) {
            handlerInstance.onCompleted(code);
            handlerInstance.onError(code, msg);
            handlerInstance = null;
        }
    }
}
