// Stand-in for the GrowingIO analytics SDK (not served here): page names are accepted and dropped;
// nothing is tracked or sent.
package com.growingio.android.sdk.collection;

import android.app.Activity;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    private GrowingIO() {
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setPageName(Activity activity, String pageName) {
        return this;
    }

    public GrowingIO setPageName(android.app.Fragment fragment, String pageName) {
        return this;
    }

    public GrowingIO setPageName(android.support.v4.app.Fragment fragment, String pageName) {
        return this;
    }

    public GrowingIO setPageNameX(androidx.fragment.app.Fragment fragment, String pageName) {
        return this;
    }
}
