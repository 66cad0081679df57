// Small replacement of the AndroidPicker library cn.qqtheme.framework (not served here), written
// from the app's calls: the screen size in pixels.
package cn.qqtheme.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    private static DisplayMetrics displayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** 屏幕宽度（像素） */
    public static int widthPixels(Context context) {
        return displayMetrics(context).widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int heightPixels(Context context) {
        return displayMetrics(context).heightPixels;
    }
}
