/*
 * Single-method callback signalling that a layout has completed.
 */
package com.vellerel.landiclassplatform.interfaces;

public interface OnRecyclerViewLayoutCompleteListener {

    void onLayoutComplete();
}
