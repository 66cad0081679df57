/*
 * A plain AppCompatTextView subclass that adds no behaviour; the shorter constructors chain to the
 * three-argument one with null attributes and a 0 default style.
 */
package com.vellerel.landiclassplatform.widgets.saund;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Dummy point indicator for saund.
 */
public class SaundProgressIndicator extends AppCompatTextView {

    public SaundProgressIndicator(Context context) {
        this(context, null);
    }

    public SaundProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaundProgressIndicator(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

}
