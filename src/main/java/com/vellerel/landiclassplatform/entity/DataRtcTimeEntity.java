/*
 * Groups four integer lists (me, teacher, other and total volume) that clear() empties together,
 * skipping any field set to null.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataRtcTimeEntity {

    /**
     * Iterators see a snapshot, so adding during a loop does not throw, but each add copies the
     * backing array.
     */
    public List<Integer> meList = new CopyOnWriteArrayList<>();
    public List<Integer> teacherList = new CopyOnWriteArrayList<>();
    public List<Integer> otherList = new CopyOnWriteArrayList<>();
    public List<Integer> totalVolume = new CopyOnWriteArrayList<>();

    public void clear(){
        if (meList != null){
            meList.clear();
        }
        if (teacherList != null){
            teacherList.clear();
        }
        if (otherList != null){
            otherList.clear();
        }
        if (totalVolume != null){
            totalVolume.clear();
        }
    }
}
