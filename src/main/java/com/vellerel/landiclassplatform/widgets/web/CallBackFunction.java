/*
 * One-method callback that receives a reply string from the bridge.
 */
package com.vellerel.landiclassplatform.widgets.web;

public interface CallBackFunction {
    public void onCallBack(String data);
}
