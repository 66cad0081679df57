/*
 * Callback that receives a FlutterMethodCall; every implementation is Serializable by type.
 */
package com.vellerel.landiclassplatform.flutter;

import java.io.Serializable;

public interface FlutterCallHandler extends Serializable {

    public void handler(FlutterMethodCall call);
}
