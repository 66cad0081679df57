/*
 * A mutable event with no constructor. It carries a PlaybackDetailEntity.DataBean, an only-play
 * flag and an int offset, all set directly by the sender.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;

public class EventPlaybackVideo {


    public PlaybackDetailEntity.DataBean mDataBean;
    public boolean isOnlyPlay;
    public int videoOffsetTime;//视频的偏移时间

}
