// Stand-in for the Flutter video_player plugin (not served here): does nothing; it only lets the app add it to an engine.
package io.flutter.plugins.videoplayer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class VideoPlayerPlugin implements FlutterPlugin {
}
