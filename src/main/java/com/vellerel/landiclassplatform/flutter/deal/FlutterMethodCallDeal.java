/*
 * One handler per Flutter method: takes the wrapped call and a context for starting activities.
 */
package com.vellerel.landiclassplatform.flutter.deal;

import android.content.Context;

import com.vellerel.landiclassplatform.flutter.FlutterMethodCall;

public interface FlutterMethodCallDeal {

    void deal(FlutterMethodCall flutterCall, Context context);
}
