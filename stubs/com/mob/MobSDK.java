// Stand-in for the MobSDK (not served here): hands out the application context. The real SDK picks
// it up through its own content provider; here it is the running application.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context sContext;

    public static Context getContext() {
        if (sContext == null) {
            try {
                // The running Application, as android.app.ActivityThread knows it.
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sContext = (Context) app;
                }
            } catch (Exception ignored) {
                // No application yet: null, as before the real SDK is set up.
            }
        }
        return sContext;
    }
}
