/*
 * Empty marker event; only its type carries meaning to receivers.
 */
package com.vellerel.landiclassplatform.flutter.event;

public class RNRefreshClassEvent {

}
