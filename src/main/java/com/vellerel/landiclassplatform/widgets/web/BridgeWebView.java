package com.vellerel.landiclassplatform.widgets.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a JS bridge
 * <p>
 * The page sees window.WebViewJavascriptBridge with registerHandler(name, fn), callHandler(name,
 * data, callback), send(data, callback) and init(fn), and a 'WebViewJavascriptBridgeReady' event
 * on document once the bridge is there. Native code registers handlers by name with
 * {@link #registerHandler(String, BridgeHandler)}; a call from the page without a handler name
 * goes to the default handler.
 * <p>
 * Messages are JSON objects {handlerName, data, callbackId} or replies {responseId, responseData}.
 * The page posts them to the native object "AndroidBridge"; native messages reach the page through
 * WebViewJavascriptBridge._handleMessageFromNative. The bridge script is injected by
 * {@link BridgeWebViewClient} when a page finishes loading; messages sent before that wait.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    private static final String TAG = "BridgeWebView";

    static final String JS_INTERFACE_NAME = "AndroidBridge";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._native){return;}"
            + "var handlers={},callbacks={},uid=1,receiver=null,pending=[];"
            + "function post(m){window." + JS_INTERFACE_NAME + ".postMessage(JSON.stringify(m));}"
            + "function callHandler(name,data,cb){var m={data:data};if(name){m.handlerName=name;}"
            + "if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "function dispatch(m){if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var reply;if(m.callbackId){var cid=m.callbackId;reply=function(d){post({responseId:cid,responseData:d});};}"
            + "var h=m.handlerName?handlers[m.handlerName]:receiver;if(!h&&!m.handlerName){pending.push(m);return;}"
            + "if(h){try{h(m.data,reply);}catch(e){console.log('WebViewJavascriptBridge: '+e);}}}"
            + "var bridge={_native:true,"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:callHandler,"
            + "send:function(d,cb){callHandler(null,d,cb);},"
            + "init:function(fn){if(receiver){return;}receiver=fn;var p=pending;pending=[];for(var i=0;i<p.length;i++){dispatch(p[i]);}},"
            + "_handleMessageFromNative:dispatch};"
            + "window.WebViewJavascriptBridge=bridge;"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');ev.bridge=bridge;document.dispatchEvent(ev);"
            + "})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final BridgeHandler defaultHandler = new DefaultHandler();

    /**
     * Messages sent before the page has the bridge; flushed after injection. Null afterwards.
     */
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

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

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsReceiver(), JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * 注册供 JS 调用的方法
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        sendToWeb(null, data, responseCallback);
    }

    private void sendToWeb(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            if (!TextUtils.isEmpty(handlerName)) {
                message.put("handlerName", handlerName);
            }
            if (data != null) {
                message.put("data", data);
            }
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "className:BridgeWebView methodName:sendToWeb\t" + LogUtil.getStackTraceString(e));
            return;
        }
        queueMessage(message);
    }

    private void queueMessage(final JSONObject message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (startupMessages != null) {
                    startupMessages.add(message);
                } else {
                    dispatchMessage(message);
                }
            }
        });
    }

    private void dispatchMessage(JSONObject message) {
        // JSON is a valid JS literal apart from these two line separators.
        String json = message.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        String script = "window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative(" + json + ");";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /**
     * Called by the client when a new page starts: messages wait until it has the bridge.
     */
    void onPageStarting() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    /**
     * Called by the client when a page has finished loading: puts the bridge into the page and
     * sends what was waiting.
     */
    void onPageLoaded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(BRIDGE_JS, null);
        } else {
            loadUrl("javascript:" + BRIDGE_JS);
        }
        List<JSONObject> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (JSONObject message : waiting) {
                dispatchMessage(message);
            }
        }
    }

    /**
     * Handles one message posted by the page, on the main thread.
     */
    private void handleMessageFromWeb(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            LogUtil.e(TAG, "className:BridgeWebView methodName:handleMessageFromWeb\tbad message:" + json);
            return;
        }
        String responseId = message.optString("responseId", null);
        if (!TextUtils.isEmpty(responseId)) {
            CallBackFunction function = responseCallbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(dataToString(message.opt("responseData")));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction responseFunction;
        if (!TextUtils.isEmpty(callbackId)) {
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        if (data != null) {
                            response.put("responseData", data);
                        }
                    } catch (JSONException e) {
                        return;
                    }
                    queueMessage(response);
                }
            };
        } else {
            // The page did not ask for a reply.
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            };
        }
        String handlerName = message.optString("handlerName", null);
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler : messageHandlers.get(handlerName);
        if (handler == null) {
            LogUtil.e(TAG, "className:BridgeWebView methodName:handleMessageFromWeb\tno handler:" + handlerName);
            return;
        }
        handler.handler(dataToString(message.opt("data")), responseFunction);
    }

    /**
     * Strings are passed as they are; objects and arrays as their JSON text.
     */
    private static String dataToString(Object data) {
        if (data == null || data == JSONObject.NULL) {
            return null;
        }
        if (data instanceof JSONObject || data instanceof JSONArray) {
            return data.toString();
        }
        return String.valueOf(data);
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * The object the page posts its messages to. Called on a WebView thread.
     */
    private class JsReceiver {
        @JavascriptInterface
        public void postMessage(final String json) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromWeb(json);
                }
            });
        }
    }
}
