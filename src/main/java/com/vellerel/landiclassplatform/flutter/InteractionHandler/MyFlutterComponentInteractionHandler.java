/*
 * Base for activity and fragment handlers: one callback for when the Flutter UI is displayed, and
 * Serializable.
 */
package com.vellerel.landiclassplatform.flutter.InteractionHandler;

import java.io.Serializable;

public interface MyFlutterComponentInteractionHandler extends Serializable {

    void onFlutterUiDisplayed();
}
