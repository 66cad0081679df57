/*
 * Copies every frame and its duration from a given AnimationDrawable into itself and plays them as
 * its own. start() posts onAnimationStart right away and onAnimationFinish after
 * getTotalDuration_2() milliseconds. The finish call is timed by the clock alone, not by the
 * drawable's real end. The expected length is the sum of frame durations times repeatCount times
 * percent.
 */
package com.vellerel.landiclassplatform.tool;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

public abstract class FrameAnimationDrawableHelper extends AnimationDrawable {

    Handler mAnimationHandler;
    private int repeatCount;
    private float percent=1.0f;
    private AnimationDrawable aniDrawable;

    private static final String TAG="FrameAnimationDrawableHelper";

    public FrameAnimationDrawableHelper(AnimationDrawable aniDrawable, int repeatCount) {
        this.repeatCount = repeatCount;
        addFrameDuration(aniDrawable);
    }

    public FrameAnimationDrawableHelper(AnimationDrawable aniDrawable){
        this(aniDrawable,1);
    }
    private void addFrameDuration(AnimationDrawable aniDrawable){
        this.aniDrawable=aniDrawable;
        for(int i = 0; i< aniDrawable.getNumberOfFrames(); i++) {
            super.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
        }
    }

    /**
     * @param per(0<per<=1)
     */
    public void setPercent(float per){
        percent=per;
    }

    @Override
    public void start() {
        super.start();
        LogUtil.i(TAG,"className:FrameAnimationDrawableHelper methodName:start\t");
        // The Handler is made on the first start() with the calling thread's Looper and is reused
        // by later starts.
        if(mAnimationHandler==null){
            mAnimationHandler=new Handler();
        }
        mAnimationHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG,"className:FrameAnimationDrawableHelper methodName:run\t star");
                onAnimationStart();
            }
        });
        mAnimationHandler.postDelayed(new Runnable(){
            public void run() {
                LogUtil.i(TAG,"className:FrameAnimationDrawableHelper methodName:run\tfinish");
                // Each start() posts a new Runnable, so this only drops a queued copy of this same
                // finish callback.
                mAnimationHandler.removeCallbacks(this);
                onAnimationFinish();
            }
        },getTotalDuration_2());
    }

    public abstract void onAnimationFinish();

    public void onAnimationStart(){

    }
    public int getTotalDuration_2(){
        int iDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            iDuration += getDuration(i);
        }
        // The int product iDuration*repeatCount is formed before the float scaling and cut to an
        // int. For example, frames of 100, 100 and 100 ms with repeatCount 2 and percent 0.5 give
        // 300.
        return (int)(iDuration*repeatCount*percent);
    }

}
