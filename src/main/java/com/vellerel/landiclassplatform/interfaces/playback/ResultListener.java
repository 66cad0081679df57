/*
 * Callback for asynchronous loads: dataBack gets the loaded value, dataFail the error entity and
 * the refresh flag.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import com.vellerel.landiclassplatform.entity.BaseEntity;

/**
 * Result callback for loaded data
 */

public interface ResultListener<T> {

    void dataBack(T t);


    void dataFail(BaseEntity playbackListEntity,boolean isRefresh);
}
