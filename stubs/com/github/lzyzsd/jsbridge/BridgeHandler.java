// Small replacement of the JsBridge library com.github.lzyzsd.jsbridge (not served here), written
// from the app's calls: a native handler the page can call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
