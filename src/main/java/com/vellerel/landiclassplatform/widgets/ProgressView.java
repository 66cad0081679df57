package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下载进度按钮
 * <p>
 * The same rounded progress background as {@link ProgressTextView}: setProgress(progress, num)
 * fills progress / (100 * num) of the width, e.g. progress 150 of 3 urls fills half.
 */
public class ProgressView extends ProgressTextView {

    public ProgressView(Context context) {
        super(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress, int num) {
        setProgress((float) progress, num);
    }
}
