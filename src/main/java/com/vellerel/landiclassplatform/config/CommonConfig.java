/*
 * Holds shared constant groups as annotation types: LoginType, ClassEvent and NetworkQuality.
 * Their IntDef and StringDef annotations let lint check that values in annotated places come from
 * the listed constants. The class also holds two static non-WiFi download flags. These default to
 * false and live only in process memory, since nothing here saves them.
 */
package com.vellerel.landiclassplatform.config;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

public class CommonConfig {

    /**
     * 学生登录方式的类型
     */
    @IntDef({LoginType.TYPE_PWD, LoginType.TYPE_VERIFY_CODE})
    public @interface LoginType {
        // Login types are plain ints, 0 for password and 1 for verification code.
        int TYPE_PWD = 0;   // 密码登录
        int TYPE_VERIFY_CODE = 1;   // 验证码登录
    }

    /**
     * A new ClassEvent constant must be added both inside the interface and to this StringDef
     * list, or lint will flag its uses. Per the comments, codes 1 to 5 are make-up events, 100 to
     * 106 finish events and 201 to 202 wait events.
     */
    @StringDef({
            ClassEvent.MAKEUP_MICRO_CLASS, ClassEvent.MAKEUP_OLD_AND_INTERACTIVE_PREVIEW, ClassEvent.MAKEUP_OLD_PREVIEW, ClassEvent.MAKEUP_INTERACTIVE_PREVIEW, ClassEvent.MAKEUP_HOMEWORK,
            ClassEvent.FINISH_MICRO_CLASS, ClassEvent.FINISH_OLD_PREVIEW, ClassEvent.FINISH_INTERACTIVE_PREVIEW, ClassEvent.FINISH_DOWNLOAD_PLAYBACK, ClassEvent.FINISH_WATCH_PLAYBACK, ClassEvent.FINISH_HOMEWORK, ClassEvent.FINISH_CMC,
            ClassEvent.WAIT_OLD_PREVIEW, ClassEvent.WAIT_INTERACTIVE_PREVIEW
    })

    public @interface ClassEvent {
        /**
         * 补课：微课（码合关系）
         */
        String MAKEUP_MICRO_CLASS = "1";

        /**
         * 补课：老版本预习和互动直播预习
         */
        String MAKEUP_OLD_AND_INTERACTIVE_PREVIEW = "2";

        /**
         * 补课：老版本预习
         */
        String MAKEUP_OLD_PREVIEW = "3";

        /**
         * 补课：互动直播预习
         */
        String MAKEUP_INTERACTIVE_PREVIEW = "4";

        /**
         * 补课：作业（综评）
         */
        String MAKEUP_HOMEWORK = "5";

        /**
         * 完成：微课（码合关系）
         */
        String FINISH_MICRO_CLASS = "100";

        /**
         * 完成：老版本预习
         */
        String FINISH_OLD_PREVIEW = "101";

        /**
         * 完成：互动直播预习
         */
        String FINISH_INTERACTIVE_PREVIEW = "102";

        /**
         * 完成：下载回放
         */
        String FINISH_DOWNLOAD_PLAYBACK = "103";

        /**
         * 完成：观看回放
         */
        String FINISH_WATCH_PLAYBACK = "104";

        /**
         * 完成：作业（综评）
         */
        String FINISH_HOMEWORK = "105";

        /**
         * 完成：CMC
         */
        String FINISH_CMC = "106";

        /**
         * 等待：老版本预习
         */
        String WAIT_OLD_PREVIEW = "201";

        /**
         * 等待：互动直播预习
         */
        String WAIT_INTERACTIVE_PREVIEW = "202";

    }

    /**
     * Per their comments, values 0 to 3 run from best to worst quality; UNKNOW is 4 and lies
     * outside that scale.
     */
    @IntDef({NetworkQuality.NICE, NetworkQuality.NORMAL, NetworkQuality.BAD, NetworkQuality.AWFUL, NetworkQuality.UNKNOW})
    public @interface NetworkQuality {
        int NICE = 0;// 优好
        int NORMAL = 1;// 正常
        int BAD = 2;// 较差
        int AWFUL = 3;// 极差
        int UNKNOW = 4;// 未知
    }

    /**
     * 本地：是否显示非WiFi下载提示
     */
    public static boolean isShowWithoutWifiDialog;

    /**
     * 本地：是否非WiFi下可下载
     */
    public static boolean isWithoutWifiDownload;

}
