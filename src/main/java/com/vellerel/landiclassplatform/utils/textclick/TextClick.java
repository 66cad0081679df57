/*
 * Provides a span that colors its range of text and reports taps. When a TextView with a link
 * movement method routes a tap to this span, onClick passes the view, the span's id and its text
 * to the listener.
 */
package com.vellerel.landiclassplatform.utils.textclick;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TextClick extends ClickableSpan implements View.OnClickListener {

    private int mColor;
    private final TextClickListener mListener;
    private int mId;
    private CharSequence mClickContent;

    public TextClick(TextClickListener listener, int color, int id, CharSequence clickContent) {
        this.mListener = listener;
        this.mColor = color;
        this.mId = id;
        this.mClickContent = clickContent;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // A null listener is allowed; the tap is then only reported to VdsAgent.
        if (this.mListener != null) {
            mListener.onClick(v, mId, mClickContent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(this.mColor);
        // The super call is skipped, so the default link styling is not applied and this color is
        // used with no underline.
        ds.setUnderlineText(false);
    }
}
