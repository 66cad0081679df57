// Stand-in for the GrowingIO analytics SDK (not served here): the SDK is never started, so there is
// no app state and no message processor (null, as before the real SDK is initialised).
package com.growingio.android.sdk.autoburry;

public class AutoBuryObservableInitialize {

    public static AutoBuryAppState autoBuryAppState() {
        return null;
    }

    public static AutoBuryMessageProcessor autoBuryMessageProcessor() {
        return null;
    }
}
