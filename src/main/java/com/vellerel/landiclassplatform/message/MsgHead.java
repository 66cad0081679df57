/*
 * Common header for every class message. It holds constants for source platforms, protocol version
 * and message type codes, plus the per-message fields type, src, version, sequence, uuid and
 * sender. Each subclass sets type in its constructor and adds its own data payload. Codes are
 * grouped by hundreds: 1xx for class membership, 3xx whiteboard, 4xx classroom controls, 5xx
 * video, 6xx system, presence and RTC, 7xx H5 animation. Every type code here must stay unique,
 * because type is the only header field that tells the subclasses apart.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgHead implements Serializable {
    /**
     * Values meant for src; this one and SRC_ANDROID (4) are distinct, so they identify different
     * client kinds.
     */
    public static final int SRC_ANDROID_PAD = 2;

    public static final int VERSION = 2;

    public static final int TYPE_MESSAGE_REV = 1;
    public static final int TYPE_NEW_CLASS_MESSAGE = 3;

    public static final int TYPE_CLASS_ZOOM_IN_OUT        = 411;                // 教室放大缩小
    /**
     * 人员认证相关
     */
    public static final int TYPE_VERIFY_IN_CLASS = 131; //请求验证是否在当前 room 上课
    public static final int TYPE_RE_ENTER_CLASS = 150;



    public static final int SRC_ANDROID = 4;
    /**
     * 加入房间/离开房间
     */
    public static final int TYPE_JOIN_CHANNEL = 111;

    /**
     * Enter (103), exit (104) and forced exit (105) sit together with join channel (111), in-class
     * verification (131) and re-enter (150) in the 1xx range.
     */
    public static final int TYPE_ENTER_CLASS = 103;
    public static final int TYPE_EXIT_CLASS = 104;
    /**
     * 强制退出教室。No sender in this tree names the code; 105 is the free slot after enter (103)
     * and exit (104), the family it belongs to.
     */
    public static final int TYPE_FORCE_EXIT_CLASS = 105;

    public static final int TYPE_VIDEO_OPERATION            = 501;

    public static final int TYPE_FUNCTION_CONTROL           = 402;                // 功能开发控制
    public static final int TYPE_INCENTIVE_MEASURES         = 403;                // 激励
    public static final int TYPE_HIGH_LIGHT_PERSON          = 404;                // 点击文字高亮
    public static final int TYPE_AWARDS_MODE               = 405;                 // 奖池模式
    public static final int TYPE_CLASS_MODE                 = 410;                // 教室模式

    /**
     * Presence codes 630 to 634 include heartbeat, teacher presence, cancellation and the reply to
     * a presence query; 631 is declared further down.
     */
    public static final int TYPE_MQTT_HEART_BEAT            = 630;                //mqtt 是否在线/存活 心跳

    public static final int TYPE_TEACHER_IN_CLASS           = 632;                //老师是否加入过直播课(老师第一进入教室时)
    public static final int TYPE_TEACHER_EVER_IN_CLASS     = 633;      //通知 老师是否在 直播课中  上过课
    /**
     * 课程取消
     */
    public static final int TYPE_CLASS_CANCEL_PROTOCOL     = 631;
    public static final int TYPE_RESPONSE_TEACHER_IN_CLASS = 634;
    /**
     * 白板相关
     */
    public static final int TYPE_WHITEBOARD_DRAW_LINE       = 300;                // 绘制线条（包括画笔和橡皮擦）
    public static final int TYPE_WHITEBOARD_TURN_PAGE       = 301;                // 翻页
    public static final int TYPE_WHITEBOARD_ERASURE         = 303;                // 橡皮块
    public static final int TYPE_WHITEBOARD_TEXT            = 304;                // 文字
    public static final int TYPE_WHITEBOARD_DRAW_LINE_OTHER = 305;                // 绘制线条（包括画笔和橡皮擦）
    public static final int TYPE_WHITEBOARD_DRAW_UNDO       = 306;                // 撤销一步回撤

    /**
     * 系统通知
     */
    public static final int TYPE_SEND_SYS_MSG = 601;                // 发送系统消息
    public static final int TYPE_REFRESH_APP = 602;                // 刷新app
    public static final int TYPE_HELP_DESK                  = 610;                // 客服通知

    public static final int TYPE_RTC_CHANGEED_RESULT = 683;   //RTC SDK 切换后的反馈
    public static final int TYPE_MUTE_VIDEO                 = 684;             //静音
    public static final int TYPE_CHANGE_RTC                 = 682;             //切换RTC SDK
    public static final int TYPE_CLASS_MATERIAL_TYPE        = 685;             //资源类型
    public static final int TYPE_H5_EVENT_ANIMATION_CLASS        = 702;           //h5动画的触发事件


    /**
     * type and src start at -1, which matches none of the positive codes above, so an unset header
     * can be detected. version starts at 0 rather than VERSION, so it must be assigned explicitly.
     */
    public int type = -1;
    public int src = -1;
    public int version;
    public int sequence; //唯一序列号

    public String uuid;
    public String sender;

}
