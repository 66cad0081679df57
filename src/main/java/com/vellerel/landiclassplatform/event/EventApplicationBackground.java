/*
 * Carries one flag telling listeners whether the app has moved to the background or back to the
 * foreground.
 */
package com.vellerel.landiclassplatform.event;

/**
 * 应用前后台切换event
 */
public class EventApplicationBackground {
    public EventApplicationBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public boolean isBackground;
}
