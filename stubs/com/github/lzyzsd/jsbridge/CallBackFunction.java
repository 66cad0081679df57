// Small replacement of the JsBridge library com.github.lzyzsd.jsbridge (not served here), written
// from the app's calls: the answer a handler sends back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
