/*
 * Function-control message with type 402. Data.type names a feature with the bit constants below,
 * and enabled carries that feature's state for a class or user.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgFunctionControl extends MsgHead {
    /**
     * Each constant is a single bit: 1, 8, 16, 32, and 64 (1 << 6). A new feature needs an unused
     * bit so that it stays distinct from these.
     */
    public static final int TYPE_DRAW = 0x01;
    public static final int TYPE_VOICE = 0x01 << 3;
    public static final int TYPE_VIDEO = 0x01 << 4;
    public static final int TYPE_PAGE_CONTROL = 0x01 << 5;

    /**
     *     客户端会在启动动画、手势动画、页面动画播放过程中，接收到ppt 翻页消息。而这个翻页消息的执行将会中断手势动画、页面动画的播放
     */
    public static final int TYPE_FORBIDDEN_H5_ANIMATION_GESTURE = 0x01 << 6;   //禁止H5 启动动画交互

    public Data data;

    public MsgFunctionControl() {
        type = TYPE_FUNCTION_CONTROL;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public String uid;
        public int type;
        public int enabled;
    }
}
