// Stand-in for the Flutter engine (not served here): names the place of the Dart bundle; nothing is loaded.
package io.flutter.view;

/**
 * There is no compiled Dart bundle on this host; the path is only passed on into a DartEntrypoint
 * and recorded there.
 */
public class FlutterMain {

    /** Asset folder of the Dart bundle inside the app. */
    public static String findAppBundlePath() {
        return "flutter_assets";
    }
}
