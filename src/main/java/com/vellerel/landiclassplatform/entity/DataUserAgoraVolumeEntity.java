package com.vellerel.landiclassplatform.entity;

/**
 * One volume sample tagged by speaker type; volume is not range-checked here.
 */
public class DataUserAgoraVolumeEntity {

    public int type;// 0表示自己 1表示老师 2非自己、老师
    public int volume;

}
