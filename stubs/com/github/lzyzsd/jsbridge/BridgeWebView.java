// Small replacement of the JsBridge library com.github.lzyzsd.jsbridge (not served here), written
// from the app's calls. A WebView whose page can call handlers registered with registerHandler.
// The protocol is this replacement's own: when a page has loaded, BridgeWebViewClient injects a
// script that defines window.WebViewJavascriptBridge.callHandler(name, data, callback); a call
// loads the URL yy://call?handler=<name>&callbackId=<id>&data=<data>, which BridgeWebViewClient
// catches and hands to the handler; the handler's answer goes back through
// WebViewJavascriptBridge._handleResponse(id, data).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";

    /** 页面发来的消息的 URL 前缀 */
    static final String SCHEME = "yy://";

    private static final String BRIDGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var callbacks = {}; var uid = 0;"
            + "function send(url) {"
            + "  var frame = document.createElement('iframe');"
            + "  frame.style.display = 'none'; frame.src = url;"
            + "  document.documentElement.appendChild(frame);"
            + "  setTimeout(function() { frame.parentNode.removeChild(frame); }, 0);"
            + "}"
            + "window.WebViewJavascriptBridge = {"
            + "  callHandler: function(name, data, callback) {"
            + "    var id = '';"
            + "    if (typeof callback === 'function') { id = 'cb_' + (++uid); callbacks[id] = callback; }"
            + "    var url = '" + SCHEME + "call?handler=' + encodeURIComponent(name) + '&callbackId=' + id;"
            + "    if (data !== undefined && data !== null) {"
            + "      url += '&data=' + encodeURIComponent(typeof data === 'string' ? data : JSON.stringify(data));"
            + "    }"
            + "    send(url);"
            + "  },"
            + "  _handleResponse: function(id, data) {"
            + "    var callback = callbacks[id];"
            + "    if (callback) { delete callbacks[id]; callback(data); }"
            + "  }"
            + "};"
            + "var event = document.createEvent('Events');"
            + "event.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(event);"
            + "})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** 注册一个供页面调用的 handler，同名的会被替换 */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Defines window.WebViewJavascriptBridge in the loaded page. */
    void injectBridgeScript() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    /**
     * Hands a yy:// message from the page to its handler.
     *
     * @return false when the URL is not a bridge message
     */
    boolean handleBridgeUrl(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String handlerName = uri.getQueryParameter("handler");
        String data = uri.getQueryParameter("data");
        final String callbackId = uri.getQueryParameter("callbackId");
        BridgeHandler handler = handlerName == null ? null : messageHandlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler registered for " + handlerName);
            return true;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                respond(callbackId, responseData);
            }
        });
        return true;
    }

    private void respond(String callbackId, String responseData) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        final String script = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleResponse("
                + JSONObject.quote(callbackId) + ", "
                + (responseData == null ? "null" : JSONObject.quote(responseData)) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }
}
