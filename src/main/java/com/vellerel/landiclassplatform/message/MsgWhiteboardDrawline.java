/*
 * Draw-line message with type 300. Data.objectdetail is a String. The static ObjectDetail and
 * ObjectElement classes model one stroke, with version 2 by default.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgWhiteboardDrawline extends MsgHead {
    public Data data;

    public MsgWhiteboardDrawline() {
        type = TYPE_WHITEBOARD_DRAW_LINE;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public int objecttype;     //2橡皮擦   1：画笔
        public String objectdetail;
    }

    public static class ObjectDetail implements Serializable {
        //画笔使用v2版本
        public int version = 2;
        /**
         * Each ObjectDetail gets its own new ObjectElement, so element is non-null right after
         * construction.
         */
        public ObjectElement element = new ObjectElement();
    }

    /**
     * ptArray is a flat list of x,y pairs, so {10,20,30,40} is two points, (10,20) and (30,40).
     * color is a long, so an opaque ARGB value such as 0xFF000000 fits as the positive number
     * 4278190080.
     */
    public static class ObjectElement implements Serializable {
        //owner为老师使用“teacher”
        public String owner;
        //页数
        public int page;
        //是否为矩形
        public String isFill;
        //粗细
        public int size;
        //颜色（argb）
        public long color;
        //点数组（x1,y1,x2,y2,x3,y3……）
        public int[] ptArray;
        public int type;
    }
}
