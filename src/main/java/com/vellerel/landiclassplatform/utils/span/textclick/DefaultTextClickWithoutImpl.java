/*
 * A no-op TextClickListener, used when text is only coloured and taps should do nothing.
 */
package com.vellerel.landiclassplatform.utils.span.textclick;

import android.view.View;

public class DefaultTextClickWithoutImpl extends TextClickListener {
    @Override
    public void onClick(View view, int position, CharSequence clickContent) {
        // 空实现
    }
}
