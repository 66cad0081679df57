// Stand-in for the Umeng common SDK: the served jar's obfuscated bytecode has no stack map frames, so the JVM
// under Robolectric refuses to load it. Nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
