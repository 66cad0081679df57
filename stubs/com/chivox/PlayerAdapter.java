// Stand-in for the Chivox SDK's sample player interface (not served here): what the app asks of an
// audio player.
package com.chivox;

public interface PlayerAdapter {

    void loadUrl(String url);

    void release();

    boolean isPlaying();

    void play();

    void pause();
}
