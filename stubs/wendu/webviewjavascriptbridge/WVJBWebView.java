// Small replacement of the WebViewJavascriptBridge library wendu.webviewjavascriptbridge (not
// served here), written from the app's calls. A WebView with a two-way bridge, in this
// replacement's own simple protocol: when a page has loaded, a script is injected that defines
// window.WebViewJavascriptBridge with callHandler(name, data, callback) and registerHandler(name,
// fn). Page -> native goes through the JavaScript interface "WVJBNative" (onJsCall / onJsResponse),
// and is delivered to the handlers on the main thread; native -> page goes through
// evaluateJavascript. Data reach the native handlers as text (a string, or the JSON of an object).
// The app's WebViewClient and WebChromeClient are wrapped so the WVJBWebviewListener still hears
// about progress and page start/finish.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers arrive by id: callHandler stores the native callback under a new "native_cb_" id, and
 * onJsResponse removes it before running it, so each callback runs at most once. A call made
 * before the bridge script is in place is kept in pendingScripts and evaluated in order right
 * after injectBridge runs at onPageFinished. onPageStarted clears bridgeReady, so calls made while
 * a new page loads wait for that page's injection. A page call to an unregistered native handler
 * is only logged and gets no answer. setWebViewClient and setWebChromeClient store the app's
 * clients, while the WebView keeps the inner clients installed in init, which forward to them.
 */
public class WVJBWebView extends WebView {
    private static final String TAG = "WVJBWebView";
    private static final String JS_INTERFACE_NAME = "WVJBNative";

    private static final String BRIDGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var callbacks = {}; var handlers = {}; var uid = 0;"
            + "function text(v) { return (v === undefined || v === null) ? null : (typeof v === 'string' ? v : JSON.stringify(v)); }"
            + "window.WebViewJavascriptBridge = {"
            + "  callHandler: function(name, data, callback) {"
            + "    if (typeof data === 'function') { callback = data; data = null; }"
            + "    var id = '';"
            + "    if (typeof callback === 'function') { id = 'js_cb_' + (++uid); callbacks[id] = callback; }"
            + "    " + JS_INTERFACE_NAME + ".onJsCall(name, text(data), id);"
            + "  },"
            + "  registerHandler: function(name, fn) { handlers[name] = fn; },"
            + "  _handleResponse: function(id, data) {"
            + "    var callback = callbacks[id];"
            + "    if (callback) { delete callbacks[id]; callback(data); }"
            + "  },"
            + "  _handleMessage: function(name, data, id) {"
            + "    var fn = handlers[name];"
            + "    var respond = function(result) { if (id) { " + JS_INTERFACE_NAME + ".onJsResponse(id, text(result)); } };"
            + "    if (fn) { fn(data, respond); } else { respond(null); }"
            + "  }"
            + "};"
            + "var event = document.createEvent('Events');"
            + "event.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(event);"
            + "})();";

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new ConcurrentHashMap<>();
    private final AtomicInteger uniqueId = new AtomicInteger();
    /** 页面注入脚本之前要执行的脚本，注入后按顺序执行（只在主线程访问） */
    private final List<String> pendingScripts = new ArrayList<>();
    private boolean bridgeReady;
    private WVJBWebviewListener webviewListener;
    private WebViewClient appWebViewClient = new WebViewClient();
    private WebChromeClient appWebChromeClient = new WebChromeClient();

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_INTERFACE_NAME);
        super.setWebViewClient(new InnerWebViewClient());
        super.setWebChromeClient(new InnerWebChromeClient());
    }

    public void setWvjbWebviewListener(WVJBWebviewListener listener) {
        this.webviewListener = listener;
    }

    /** 注册一个供页面调用的 handler，同名的会被替换 */
    public <T, R> void registerHandler(String handlerName, WVJBHandler<T, R> handler) {
        if (handlerName != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the page's handler handlerName (registered there with registerHandler) with data; the
     * page's answer (as text) comes to callback on the main thread. May be called from any thread.
     */
    public <T> void callHandler(String handlerName, Object data, WVJBResponseCallback<T> callback) {
        String callbackId = "";
        if (callback != null) {
            callbackId = "native_cb_" + uniqueId.incrementAndGet();
            responseCallbacks.put(callbackId, callback);
        }
        final String script = "WebViewJavascriptBridge._handleMessage(" + JSONObject.quote(handlerName)
                + ", " + toJsValue(data) + ", " + JSONObject.quote(callbackId) + ");";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (bridgeReady) {
                    evaluateJavascript(script, null);
                } else {
                    pendingScripts.add(script);
                }
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        appWebViewClient = client != null ? client : new WebViewClient();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        appWebChromeClient = client != null ? client : new WebChromeClient();
    }

    //region 页面 -> native
    /** Called by the page's bridge script (on the JavaBridge thread): a call of a native handler. */
    @JavascriptInterface
    public void onJsCall(final String handlerName, final String data, final String callbackId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatchJsCall(handlerName, data, callbackId);
            }
        });
    }

    /** Called by the page's bridge script (on the JavaBridge thread): the answer to callHandler. */
    @JavascriptInterface
    public void onJsResponse(final String callbackId, final String data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                WVJBResponseCallback callback = callbackId == null ? null : responseCallbacks.remove(callbackId);
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
    }

    /**
     * Delivers a call from the page to the registered handler; the handler's answer goes back to the
     * page's callback callbackId (if any). Call on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void dispatchJsCall(String handlerName, String data, final String callbackId) {
        WVJBHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler registered for " + handlerName);
            return;
        }
        handler.handler(data, new WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object result) {
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                final String script = "WebViewJavascriptBridge._handleResponse("
                        + JSONObject.quote(callbackId) + ", " + toJsValue(result) + ");";
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript(script, null);
                    }
                });
            }
        });
    }
    //endregion

    private void injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
        bridgeReady = true;
        for (String script : pendingScripts) {
            evaluateJavascript(script, null);
        }
        pendingScripts.clear();
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** A Java value as a JavaScript literal. */
    private static String toJsValue(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value).toString();
        }
        return JSONObject.quote(value.toString());
    }

    /** Tells the listener and the bridge about page loading, and passes everything to the app's client. */
    private class InnerWebViewClient extends WebViewClient {

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return appWebViewClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return appWebViewClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            bridgeReady = false;
            appWebViewClient.onPageStarted(view, url, favicon);
            if (webviewListener != null) {
                webviewListener.onPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectBridge();
            appWebViewClient.onPageFinished(view, url);
            if (webviewListener != null) {
                webviewListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            appWebViewClient.onLoadResource(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return appWebViewClient.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return appWebViewClient.shouldInterceptRequest(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            appWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            appWebViewClient.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            appWebViewClient.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            appWebViewClient.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return appWebViewClient.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            appWebViewClient.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /** Tells the listener about progress, and passes everything to the app's client. */
    private class InnerWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            appWebChromeClient.onProgressChanged(view, newProgress);
            if (webviewListener != null) {
                webviewListener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            appWebChromeClient.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            appWebChromeClient.onReceivedIcon(view, icon);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return appWebChromeClient.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            appWebChromeClient.onPermissionRequest(request);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            appWebChromeClient.onPermissionRequestCanceled(request);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            appWebChromeClient.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            appWebChromeClient.onHideCustomView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return appWebChromeClient.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return appWebChromeClient.getVideoLoadingProgressView();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            return appWebChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return appWebChromeClient.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return appWebChromeClient.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return appWebChromeClient.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            appWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return appWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(WebView window) {
            appWebChromeClient.onCloseWindow(window);
        }
    }
}
