/*
 * Serializable video entry with id, name, picture, three video URL variants and a voice URL, plus
 * an isPlaying flag for playback state.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class CommonVideoEntity implements Serializable {
    public String id;
    public String name;
    public String pic;
    public String video;
    public String video_ipad;
    public String video_sm;
    public String voice;// 语音
    public boolean isPlaying;// 是否正在播放
}
