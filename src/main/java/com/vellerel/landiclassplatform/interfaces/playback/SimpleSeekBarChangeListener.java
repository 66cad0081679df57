/*
 * SeekBar listener that ignores progress while the user drags and reports the final position once,
 * through onDragFinish, when the touch ends.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import android.widget.SeekBar;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * SimpleSeekBarChangeListener
 **/
public abstract class SimpleSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "SimpleSeekBarChangeListener";

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.d(TAG, "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.d(TAG, "onStopTrackingTouch");
        // Progress is read when tracking stops, so subclasses get only the position at release and
        // no intermediate values.
        onDragFinish(seekBar.getProgress());
    }

    protected abstract void onDragFinish(int progress);
}
