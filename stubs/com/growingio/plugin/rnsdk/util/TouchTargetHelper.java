// Stand-in for GrowingIO's React Native plugin (not served here): finds no view under a touch, so the app's
// RnVdsAgent hands nothing on to the analytics module, which tracks nothing here anyway.
package com.growingio.plugin.rnsdk.util;

import android.view.View;
import android.view.ViewGroup;

public class TouchTargetHelper {

    public static View findTouchTargetView(float[] coords, ViewGroup viewGroup) {
        return null;
    }

    public static View findClosestReactAncestor(View view) {
        return null;
    }
}
