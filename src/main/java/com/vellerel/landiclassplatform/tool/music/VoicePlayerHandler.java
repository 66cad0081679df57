package com.vellerel.landiclassplatform.tool.music;

/**
 * Every callback has an empty default, so subclasses override only what they need.
 */
public abstract class VoicePlayerHandler {

    /**
     * 准备开始
     */
    public void onPrepareing() {
    }

    /**
     * 声音时长
     *
     * @param duration 声音时长
     */
    public void onDuration(int duration) {
    }

    /**
     * 开始播放
     */
    public void onStart() {

    }

    /**
     * 发生错误
     */
    public boolean onError(int what, String errorMessage) {
        // By default an error is reported as not handled.
        return false;
    }

    /**
     * 播放进度跳转
     *
     * @param position 跳转的位置
     * @param duration 声音总时长
     */
    public void onSeeked(int position, int duration) {
    }

    /**
     * 播放状态
     */
    public void onCompleted(int status) {

    }
}
