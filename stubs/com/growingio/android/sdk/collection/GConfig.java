// Stand-in for the GrowingIO analytics SDK (not served here): hooking is off, as the SDK is not
// running.
package com.growingio.android.sdk.collection;

public class GConfig {

    public static boolean sCanHook = false;
}
