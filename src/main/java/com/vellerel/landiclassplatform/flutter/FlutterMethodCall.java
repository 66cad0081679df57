/*
 * Mutable holder that groups a Flutter MethodCall, the Result used to answer it, and a
 * NativeCallHandler into one object.
 */
package com.vellerel.landiclassplatform.flutter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * @Android client调用方法指令
 */
public class FlutterMethodCall {
    public MethodCall mMethodCall;
    public MethodChannel.Result mResult;
    public NativeCallHandler mNativeCallHandler;

}
