/*
 * Callback base for clickable text spans: subclasses receive the tapped view, the span's index and
 * its text; the plain View click is left empty.
 */
package com.vellerel.landiclassplatform.utils.span.textclick;

import android.view.View;

public abstract class TextClickListener implements View.OnClickListener {
    /**
     * 点击文本时回调，position 为点击文本的序号
     */
    abstract public void onClick(View view,int position,CharSequence clickContent);

    @Override
    public void onClick(View v) {

    }
}
