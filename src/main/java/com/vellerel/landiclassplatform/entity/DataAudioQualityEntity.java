/*
 * Accumulates audio quality, send delay and uplink loss samples in three lists.
 * CopyOnWriteArrayList lets one thread append while another iterates, without
 * ConcurrentModificationException.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataAudioQualityEntity {

    /**
     * 音频质量列表
     */
    public List<Integer> qualityList = new CopyOnWriteArrayList<>();
    /**
     * 发包延迟列表
     */
    public List<Integer> delayList = new CopyOnWriteArrayList<>();
    /**
     * 上行音频丢包率列表
     */
    public List<Integer> lostList = new CopyOnWriteArrayList<>();

    /**
     * Empties every list in place. The fields are public and may be reassigned, so each one is
     * null-checked first.
     */
    public void clear(){
       if(qualityList != null){
           qualityList.clear();
       }
        if(delayList != null){
            delayList.clear();
        }
        if(lostList != null){
            lostList.clear();
        }
    }
}
