package com.vellerel.landiclassplatform.interfaces.playback;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * AudioManager 只从 application context 获取
 * <p>
 * An AudioManager taken from an Activity context keeps that Activity alive after it is destroyed.
 * Wrapping the base context in attachBaseContext hands out the application's AudioManager
 * instead; every other call goes to the base context.
 */
public class AudioServiceContext extends ContextWrapper {

    private AudioServiceContext(Context base) {
        super(base);
    }

    public static Context getContext(Context base) {
        return new AudioServiceContext(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            Context applicationContext = getApplicationContext();
            if (applicationContext != null) {
                return applicationContext.getSystemService(name);
            }
        }
        return super.getSystemService(name);
    }
}
