// Stand-in for the Flutter engine (not served here): how the Flutter UI would be drawn.
package io.flutter.embedding.android;

public enum RenderMode {
    /** The UI would be drawn into a SurfaceView (the default). */
    surface,
    /** The UI would be drawn into a FlutterTextureView. */
    texture
}
