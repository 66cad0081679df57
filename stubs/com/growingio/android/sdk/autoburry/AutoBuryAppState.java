// Stand-in for the GrowingIO analytics SDK (not served here): the SDK's view of the current page.
// Nothing tracks pages here, so there is none.
package com.growingio.android.sdk.autoburry;

public class AutoBuryAppState {

    public Object getCurrentPage() {
        return null;
    }

    public String getPageName() {
        return null;
    }
}
