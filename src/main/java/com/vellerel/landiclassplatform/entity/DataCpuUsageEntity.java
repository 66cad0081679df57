/*
 * Collects whole-device and current-app CPU usage percentages in two CopyOnWriteArrayList sample
 * lists, which can be appended to while another thread iterates.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataCpuUsageEntity {
    /**
     * 整个设备CPU占用百分比列表
     */
    public List<Double> totalUsage = new CopyOnWriteArrayList<>();
    /**
     * 当前App占用CPU百分比列表
     */
    public List<Double> appUsage = new CopyOnWriteArrayList<>();

    /**
     * Clears both lists in place, skipping any list that was set to null.
     */
    public void clear(){
        if(totalUsage != null){
            totalUsage.clear();
        }
        if(appUsage != null){
            appUsage.clear();
        }
    }
}
