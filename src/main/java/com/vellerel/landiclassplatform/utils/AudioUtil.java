/*
 * Reads and sets Android stream volumes through the AudioManager obtained from MyApplication,
 * logging each step. setAppropriateVolume puts a stream at a fixed 60% of its maximum, and
 * getVolumeTypeForLog names the stream type in those logs.
 */
package com.vellerel.landiclassplatform.utils;

import android.content.Context;
import android.media.AudioManager;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class AudioUtil {
    private static final String TAG = "AudioUtil";
    /**
     * Fraction of the stream's maximum that setAppropriateVolume applies.
     */
    private static final float APPROPRIATE_VALUE = 0.6f;

    /**
     * 获取当前的音量大小
     */
    public static int getCurrentVolume(int audioStreamType) {
        LogUtil.d("TAG_VELLEREL", "获取当前的音量:\t当前的音量类型streamType\t" + getVolumeTypeForLog(audioStreamType));
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(audioStreamType);
        LogUtil.d("TAG_VELLEREL", "\t当前的音量大小是streamVolume\t" + streamVolume);
        return streamVolume;
    }

    /**
     * 获取音量的最大值
     */
    public static int getMaxVolume(int audioStreamType) {
        LogUtil.d("TAG_VELLEREL", "获取音量的最大值:\t当前的音量类型streamType\t" + getVolumeTypeForLog(audioStreamType));
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(audioStreamType);
        LogUtil.d("TAG_VELLEREL", "\t当前最大音量是:\t" + streamMaxVolume);
        return streamMaxVolume;
    }

    /**
     * 设置合适的音量
     */
    public static void setAppropriateVolume(int audioStreamType) {
        LogUtil.d("TAG_VELLEREL", "设置合适的音量:\t当前的音量类型streamType\t" + getVolumeTypeForLog(audioStreamType));
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = getMaxVolume(audioStreamType);//音量的等级范围是0到maxVolume
        // A zero maximum is only logged; execution continues and sets the volume to 0.
        if (maxVolume == 0) {
            LogUtil.d("TAG_VELLEREL", "当前无法获取到音量的量大值，");
        }

        // The cast truncates: a maximum of 15 gives 15 * 0.6 = 9.0, so 9, and a maximum of 7 gives
        // 4.2, so 4.
        int suitableValue = (int) (maxVolume * APPROPRIATE_VALUE);//依据音量最大值以及适合的比例值得到适当的音量大小
        LogUtil.d("TAG_VELLEREL", "当前的最大音量是:" + maxVolume);
        LogUtil.d("TAG_VELLEREL", "当前设置的音量是：" + suitableValue);
        // Flags 0 changes the volume without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(audioStreamType, suitableValue, 0);
    }

    public static String getVolumeTypeForLog(int type) {
        // Only the voice-call and music streams get a name; any other type is logged as its int
        // value.
        if (type == AudioManager.STREAM_VOICE_CALL) {
            return "STREAM_VOICE_CALL";
        } else if (type == AudioManager.STREAM_MUSIC) {
            return "STREAM_MUSIC";
        }

        return String.valueOf(type);
    }

}
