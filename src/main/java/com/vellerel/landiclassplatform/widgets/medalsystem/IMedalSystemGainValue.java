/*
 * Contract for medal views that accept a scale gain value.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

/**
 * 设置画面缩放的增益值
 *
 */
public interface IMedalSystemGainValue {
    void setGainValue(double gain);
}
