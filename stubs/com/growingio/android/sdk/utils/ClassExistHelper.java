// Stand-in for the GrowingIO analytics SDK (not served here): tells which fragment kind an object
// is, where that fragment class is on the class path.
package com.growingio.android.sdk.utils;

public class ClassExistHelper {

    public static boolean instanceOfAndroidXFragment(Object object) {
        return isInstance("androidx.fragment.app.Fragment", object);
    }

    public static boolean instanceOfSupportFragment(Object object) {
        return isInstance("android.support.v4.app.Fragment", object);
    }

    private static boolean isInstance(String className, Object object) {
        if (object == null) {
            return false;
        }
        try {
            return Class.forName(className).isInstance(object);
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
