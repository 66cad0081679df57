/*
 * Countdown callbacks with empty default bodies, so a subclass overrides only the events it needs.
 */
package com.vellerel.landiclassplatform.interfaces;

public abstract class InClassCountDownListener {
    public void onCountDown(long millisUntilFinished){};

    public void onCountDownFinish(){};
}
