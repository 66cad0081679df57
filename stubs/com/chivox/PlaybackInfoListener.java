// Stand-in for the Chivox SDK's sample player listener (not served here): playback events of a
// PlayerAdapter.
package com.chivox;

public abstract class PlaybackInfoListener {

    public void onDurationChanged(int duration) {
    }

    public void onPositionChanged(int position) {
    }

    public void onSateChanged(int state) {
    }

    public void onPlaybackCompleted() {
    }
}
