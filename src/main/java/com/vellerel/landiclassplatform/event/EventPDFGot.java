/*
 * Carries a Bitmap together with an int num, both passed in at construction.
 */
package com.vellerel.landiclassplatform.event;

import android.graphics.Bitmap;

public class EventPDFGot {
    public Bitmap bitmap;
    public int num;

    public EventPDFGot(Bitmap bitmap, int num) {
        this.bitmap = bitmap;
        this.num = num;
    }
}
