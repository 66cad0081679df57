/*
 * Defines the listener type that TextClick calls. The plain onClick only reports to VdsAgent;
 * subclasses implement the three-argument form.
 */
package com.vellerel.landiclassplatform.utils.textclick;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class TextClickListener implements View.OnClickListener {

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }


    /**
     * TextClickUtils passes the clicked text's index in its clickTexts array as the id.
     */
    public abstract void onClick(View v, int id, CharSequence clickContent);
}
