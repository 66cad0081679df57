/*
 * Contract for one bridge message: it takes the incoming data string and a callback through which
 * the reply goes back.
 */
package com.vellerel.landiclassplatform.widgets.web;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
    
}
