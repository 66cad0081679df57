// Stand-in for the Chivox SDK's sample player (not served here): a PlayerAdapter that hands on to
// Android's MediaPlayer. A url is prepared when loaded; release() drops the player, and the next
// loadUrl makes a new one.
package com.chivox;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MediaPlayerHolder implements PlayerAdapter {

    private static final String TAG = "MediaPlayerHolder";

    /** States passed to PlaybackInfoListener.onSateChanged. */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_COMPLETED = 3;

    private MediaPlayer mediaPlayer;
    private PlaybackInfoListener playbackInfoListener;

    public MediaPlayerHolder(Context context) {
    }

    public void setPlaybackInfoListener(PlaybackInfoListener listener) {
        this.playbackInfoListener = listener;
    }

    private void initializeMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playbackInfoListener != null) {
                        playbackInfoListener.onSateChanged(STATE_COMPLETED);
                        playbackInfoListener.onPlaybackCompleted();
                    }
                }
            });
        }
    }

    @Override
    public void loadUrl(String url) {
        initializeMediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "loadUrl " + url + " failed: " + e);
            return;
        }
        if (playbackInfoListener != null) {
            playbackInfoListener.onDurationChanged(mediaPlayer.getDuration());
            playbackInfoListener.onPositionChanged(0);
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void play() {
        if (mediaPlayer != null && !isPlaying()) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                Log.w(TAG, "play before a url was loaded");
                return;
            }
            if (playbackInfoListener != null) {
                playbackInfoListener.onSateChanged(STATE_PLAYING);
            }
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            if (playbackInfoListener != null) {
                playbackInfoListener.onSateChanged(STATE_PAUSED);
            }
        }
    }
}
