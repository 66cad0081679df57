/*
 * Whiteboard text message with type 304. It carries text, page, a four-int rect, font settings and
 * a long color.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgWhiteboardDrawText extends MsgHead {
    public Data data;

    public MsgWhiteboardDrawText() {
        type = TYPE_WHITEBOARD_TEXT;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public String text;
        //页数
        public int page;
        //文字左边距离、顶边距离、宽度、高度
        public int[] rect;
        //文字样式
        public int fontStyle;
        //文字变细
        public int fontWeight;
        //文字字体
        public String fontFamily;
        //字号大小
        public int fontSize;
        //文字颜色
        public long color;
    }
}
