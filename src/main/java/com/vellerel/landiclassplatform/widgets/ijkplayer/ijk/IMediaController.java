/*
 * Declares what a media controller must offer: binding a MediaPlayerControl, anchoring to a view,
 * enabling, showing, checking visibility and hiding.
 */
package com.vellerel.landiclassplatform.widgets.ijkplayer.ijk;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void setMediaPlayer(MediaController.MediaPlayerControl player);
    void setAnchorView(View view);
    void setEnabled(boolean enabled);
    void show(int timeout);
    void show();
    void showOnce(View view);
    boolean isShowing();
    void hide();
}
