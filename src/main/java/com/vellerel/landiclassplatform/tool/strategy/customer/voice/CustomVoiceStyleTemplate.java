/*
 * Strategy that fills the views of a CustomVoiceContext from one kind of notification data.
 */
package com.vellerel.landiclassplatform.tool.strategy.customer.voice;

import android.view.View;

public interface CustomVoiceStyleTemplate {

    void setDialogTemplate(CustomVoiceDialogDataInterface dialogDataInterface, View view, CustomVoiceContext customVoiceContext);

}
