package com.vellerel.landiclassplatform.entity;

/***
 * description      txt文本对象 图层
 */
public class TextScoreInfo {
    public String text;
    /**
     * Boxed Integer fields: absent values stay null, and unboxing them throws.
     */
    public Integer type;
    public Integer duration;//持续时间
}
