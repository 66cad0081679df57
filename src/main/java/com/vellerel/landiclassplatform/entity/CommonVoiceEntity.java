/*
 * Serializable voice entry with id, name, voice URL, sort string and its MD5, plus an isPlaying
 * flag for playback state.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class CommonVoiceEntity implements Serializable {

    public String id;
    public String name;
    public String voice;// 语音
    public String sort;
    public String voice_md5; //语音的md5
    public boolean isPlaying;// 是否正在播放
}
