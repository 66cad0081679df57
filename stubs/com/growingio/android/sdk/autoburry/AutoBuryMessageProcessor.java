// Stand-in for the GrowingIO analytics SDK (not served here): page events would be queued here;
// nothing is recorded or sent.
package com.growingio.android.sdk.autoburry;

public class AutoBuryMessageProcessor {

    public void saveRNPage(String pageName) {
    }
}
