/*
 * Provides a TextClickListener whose detailed click callback does nothing, so spans can be built
 * without a handler.
 */
package com.vellerel.landiclassplatform.utils.textclick;

import android.view.View;

public class DefaultTextClickWithoutImpl extends TextClickListener {
    @Override
    public void onClick(View v, int id, CharSequence charSequence) {
    }
}
