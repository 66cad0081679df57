// Stand-in for the Agora RTC SDK (its Java needs native libraries that don't load here): the view a
// video stream is to be drawn on, with its render mode and user id.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
