/*
 * Callback that receives an error message when joining a channel fails.
 */
package com.vellerel.landiclassplatform.interfaces;

public interface JoinChannelFailListener {

    void joinChannelFail(String errorMsg);
}
