/*
 * Result callback that takes a success flag and a message that may be null.
 */
package com.vellerel.landiclassplatform.flutter;

import androidx.annotation.Nullable;

public interface FlutterCalledHandler {

    public void handler(boolean isSuccess, @Nullable Object message);
}
