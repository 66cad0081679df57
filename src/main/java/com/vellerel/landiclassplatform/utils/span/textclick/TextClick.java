/*
 * A clickable span that paints its text in one fixed colour without an underline, and passes taps
 * to a listener together with its index and matched text.
 */
package com.vellerel.landiclassplatform.utils.span.textclick;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;

public class TextClick extends ClickableSpan implements View.OnClickListener {
    @ColorInt
    private int mColor;
    private int mId;
    private CharSequence mClickContent;
    private final TextClickListener mListener;

    public TextClick(TextClickListener listener, @ColorInt int color, int id, CharSequence clickContent) {
        mListener = listener;
        mColor = color;
        mId = id;
        mClickContent = clickContent;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a tap on the span does nothing.
        if (mListener != null) {
            mListener.onClick(widget, mId, mClickContent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        // Turning the underline off replaces ClickableSpan's default link look, so only the colour
        // marks the span.
        ds.setUnderlineText(false);
    }
}
