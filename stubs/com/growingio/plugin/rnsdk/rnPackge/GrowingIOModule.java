// Stand-in for GrowingIO's React Native plugin (not served here): the module the app's RnVdsAgent hands React
// Native views and touches to. Nothing is tracked or sent; every hook does nothing.
package com.growingio.plugin.rnsdk.rnPackge;

import android.view.View;

public class GrowingIOModule {

    public static void initReactViewAttrs(View view) {
    }

    public static void setOnTouchView(View view) {
    }
}
