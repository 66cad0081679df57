/*
 * Gives scale factors between the real screen size and a reference design size, which defaults to
 * 720×1280. The screen size is read from the system display metrics on first use.
 */
package com.vellerel.landiclassplatform.global;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenManager {

    public int REFERENCE_WIDTH = 720;
    public int REFERENCE_HEIGHT = 1280;

    public void setReferenceWidthHeight(int referenceWidth, int referenceHeight) {
        this.REFERENCE_WIDTH = referenceWidth;
        this.REFERENCE_HEIGHT = referenceHeight;
    }

    /**
     * 竖直方向的比例
     *
     * @return f
     */
    public float getVerticalScale() {
        getScreenInfo();
        return (float) mDisplayHeight / (float) REFERENCE_HEIGHT;
    }

    /**
     * 水平方向的比例
     *
     * @return f
     */
    public float getHorizontalScale() {
        getScreenInfo();
        return (float) mDisplayWidth / (float) REFERENCE_WIDTH;
    }

    /**
     * Reads the metrics only while a cached size is 0, so later rotations are not picked up. On a
     * 1080×1920 screen both scales come out as 1.5 (1080/720 and 1920/1280).
     */
    private void getScreenInfo() {
        if (mDisplayWidth == 0 || mDisplayHeight == 0) {
            final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            mDisplayWidth = dm.widthPixels;
            mDisplayHeight = dm.heightPixels;
        }
    }

    /**
     * 作为基础来做比例运算
     */
    private int mDisplayHeight;
    private int mDisplayWidth;
}
