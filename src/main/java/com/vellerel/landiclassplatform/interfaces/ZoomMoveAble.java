/*
 * Contract for items that can be dragged and zoomed. It pairs pivot and position accessors with a
 * zoom around a point, and setters take int while getters return float.
 */
package com.vellerel.landiclassplatform.interfaces;

/**
 * 拖动和缩放 需要实现的内容
 */
public interface ZoomMoveAble {

    float getPivotX();
    void setPivotX(float pivotX);

    float getPivotY();
    void setPivotY(float pivotY);

    void setX(int value);

    void setY(int value);

    float getX();
    float getY();

    void zoom(float scale, float x, float y);
}
