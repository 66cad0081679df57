/*
 * Marker type for dialog data; it declares no methods.
 */
package com.vellerel.landiclassplatform.tool.strategy.customer.voice;

public interface CustomVoiceDialogDataInterface {
}
