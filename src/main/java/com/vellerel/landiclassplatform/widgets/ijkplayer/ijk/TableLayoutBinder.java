/*
 * Declares an empty public class with no fields or methods.
 */
package com.vellerel.landiclassplatform.widgets.ijkplayer.ijk;

public class TableLayoutBinder {
}
