// Stand-in for GrowingIO's React Native plugin (not served here): finds the view under a touch. The target is
// the deepest visible child whose bounds hold the point; a React ancestor is a parent whose class is React
// Native's (com.facebook.react).
package com.growingio.plugin.rnsdk.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class TouchTargetHelper {

    /** coords are relative to viewGroup. */
    public static View findTouchTargetView(float[] coords, ViewGroup viewGroup) {
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            float x = coords[0] + viewGroup.getScrollX() - child.getLeft();
            float y = coords[1] + viewGroup.getScrollY() - child.getTop();
            if (child.getVisibility() == View.VISIBLE && x >= 0 && y >= 0 && x < child.getWidth() && y < child.getHeight()) {
                if (child instanceof ViewGroup) {
                    View target = findTouchTargetView(new float[]{x, y}, (ViewGroup) child);
                    return target != null ? target : child;
                }
                return child;
            }
        }
        return null;
    }

    public static View findClosestReactAncestor(View view) {
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent.getClass().getName().startsWith("com.facebook.react.")) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
