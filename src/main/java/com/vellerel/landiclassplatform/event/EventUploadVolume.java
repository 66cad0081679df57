/*
 * A fieldless marker event whose type alone carries the signal to listeners.
 */
package com.vellerel.landiclassplatform.event;

public class EventUploadVolume {
}
