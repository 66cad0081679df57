/*
 * Turns a map of handler names to strategies into JavaScript bridge handlers on a web view, so
 * each name the page calls runs the matching strategy's handlerExecute. One overload registers on
 * a WVJBWebView and the other on a BridgeWebView. Both pass the same stored Context and hand the
 * bridge's reply callback through as the function argument.
 */
package com.vellerel.landiclassplatform.global.h5.handler.strategy;

import android.content.Context;

import com.vellerel.landiclassplatform.widgets.web.BridgeHandler;
import com.vellerel.landiclassplatform.widgets.web.BridgeWebView;
import com.vellerel.landiclassplatform.widgets.web.CallBackFunction;

import java.util.Map;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class HandlerContext {

    private Context mContext;

    /**
     * Held by reference and read only when registerHandler runs, so entries added afterwards are
     * not registered unless registerHandler is called again.
     */
    private Map<String, H5HandlerStrategy> mMap;

    public HandlerContext(Context context, Map<String, H5HandlerStrategy> handlerMap) {
        this.mContext = context;

        this.mMap = handlerMap;
    }

    public void registerHandler(WVJBWebView jsBridgeWebView) {

        for (Map.Entry<String, H5HandlerStrategy> func : mMap.entrySet()) {

            String handlerName = func.getKey();

            // Declared final so the anonymous handler below can capture it; each registered name
            // keeps its own strategy instance.
            final H5HandlerStrategy h5HandlerStrategy = func.getValue();

            jsBridgeWebView.registerHandler(handlerName, new WVJBWebView.WVJBHandler<Object, Object>() {
                @Override
                public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> jsCallback) {
                    // The payload arrives as Object on this bridge, so the strategy relies on its
                    // toString() to yield the JSON text.
                    h5HandlerStrategy.handlerExecute(mContext, data, jsCallback);
                }
            });
        }
    }

    public void registerHandler(BridgeWebView bridgeWebView) {

        for (Map.Entry<String, H5HandlerStrategy> func : mMap.entrySet()) {

            String handlerName = func.getKey();

            final H5HandlerStrategy h5HandlerStrategy = func.getValue();

            bridgeWebView.registerHandler(handlerName, new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    // On this bridge the payload is already a String, so toString() in the
                    // strategies returns it unchanged.
                    h5HandlerStrategy.handlerExecute(mContext, data, function);
                }
            });

        }

    }


}
