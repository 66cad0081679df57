/*
 * Callback attached to each Flutter call, so its handlers can ask the hosting fragment to change
 * orientation.
 */
package com.vellerel.landiclassplatform.flutter;

public interface NativeCallHandler {
    void setOrientationLandscape(boolean isLandscape);
}
