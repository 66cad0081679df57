// Stand-in for the Flutter engine (not served here): a plain Application that only remembers the current activity.
package io.flutter.app;

import android.app.Activity;
import android.app.Application;

/**
 * Plain application base class. The app's own application class sets and reads the current
 * activity through the two members below.
 */
public class FlutterApplication extends Application {

    private Activity currentActivity = null;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
