/*
 * Whole-device and current-app CPU usage percentages as doubles.
 */
package com.vellerel.landiclassplatform.entity;

public class DataCpuUsageAverageEntity {
    /**
     * 整个设备CPU占用百分比
     */
    public double total_usage;
    /**
     * 当前App占用CPU百分比
     */
    public double app_usage;
}
