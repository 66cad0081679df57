/*
 * Fetches a value of type T for a Context and hands it to a ResultListener instead of returning
 * it.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import android.content.Context;

public interface CommonExecutor<T> {

    void get(Context context, ResultListener<T> resultListener);

}
