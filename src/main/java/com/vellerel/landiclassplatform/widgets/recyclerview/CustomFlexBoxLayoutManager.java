/*
 * Subclasses FlexboxLayoutManager and only forwards its three constructors to the superclass, so
 * it lays out exactly as FlexboxLayoutManager does with the given direction and wrap.
 */
package com.vellerel.landiclassplatform.widgets.recyclerview;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayoutManager;

public class CustomFlexBoxLayoutManager extends FlexboxLayoutManager {
    public CustomFlexBoxLayoutManager(Context context) {
        super(context);
    }

    public CustomFlexBoxLayoutManager(Context context, int flexDirection) {
        super(context, flexDirection);
    }

    public CustomFlexBoxLayoutManager(Context context, int flexDirection, int flexWrap) {
        super(context, flexDirection, flexWrap);
    }
}
