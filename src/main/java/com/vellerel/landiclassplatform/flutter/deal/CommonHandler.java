/*
 * No-argument callback; the run-route deal stores one per opened web page to reply to Flutter.
 */
package com.vellerel.landiclassplatform.flutter.deal;

public interface CommonHandler {

    void doSth();
}
