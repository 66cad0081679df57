/*
 * Gathers the shared constants of the logging package: the log-type codes that LogConsumer
 * switches on to pick an output file, names for log files and folders, and the event catalogue
 * used to build DataMessage objects. The id_ and name_ constants that share a suffix describe the
 * same event, such as id_turn_page and name_turn_page, and together they match the (event_id,
 * event_name) pair that DataMessage's constructor takes. The params_ strings are keys for
 * DataMessage.attribute, and the value_ ints are coded values to store under them. Every member is
 * a compile-time constant, so code compiled against this class inlines the values and must be
 * recompiled if one changes.
 */
package com.vellerel.landiclassplatform.utils.log;

public class LogConstant {

    public final static String PLAT_FORM = "PLAT_FORM";//日志头部标签，用于区分各个平台
    public final static String FILE_SEPARATOR_TAG = "_";//文件切割标志位
    /**
     * The three log types are the cases of LogConsumer.saveMessageToFile: 0 goes to the app log
     * with a time, level, thread and tag prefix, 1 goes to the event log as one line per message,
     * and 2 goes to the volume log as raw bytes; any other int matches no case and the message is
     * discarded.
     */
    public final static int LOG_TYPE_COMMON = 0;//普通日志
    public final static int LOG_TYPE_EVENT = 1;//打点日志
    public final static int LOG_TYPE_VOLUME = 2;//音量日志
    /**
     * These three are key strings, not file names themselves, and they differ in letter case, for
     * example "AppFileName" against "appEventFileName", so lookups should go through these
     * constants rather than retyped literals.
     */
    public final static String APP_FILE_NAME = "AppFileName";//app日志名
    public final static String APP_EVENT_FILE_NAME = "appEventFileName";//app打点日志名
    public final static String AGORA_FILE_NAME = "AograFileName";//agora日志名
    public final static String EVENT = "event_log";//系统打点日志文件夹名
    public final static String VOLUME_LOG = "volume_log";//系统音量打点日志文件夹名



    /**
     * Event ids are written in hex and are not in numeric order: id_user_logout 0xD0 follows
     * id_user_login_request 0xD1, and the app ids run backwards from 0xC9 to 0xC6. Checked across
     * the whole list, no two ids share a value, so an id alone identifies an event; a new id must
     * avoid every value here, not just its neighbours' values.
     */
    public static final int id_client_info = 0x65;
    public static final int id_http_error = 0x66;
    /**
     * The user login ids occupy 0xCC to 0xCF (204 to 207), with the request at 0xD1 and logout at
     * 0xD0, so this group spans 204 to 209.
     */
    public static final int id_user_login_start = 0xCC;
    public static final int id_user_login_success = 0xCD;
    public static final int id_user_login_failure = 0xCE;
    public static final int id_user_login_cancel = 0xCF;
    public static final int id_user_login_request = 0xD1;
    public static final int id_user_logout = 0xD0;
    /**
     * The room ids 0xE7 to 0xEA (231 to 234) are followed in value by the agora rtc ids 0xEB to
     * 0xEF, even though those are declared further down.
     */
    public static final int id_user_join_room_start = 0xE7;
    public static final int id_user_join_room_success = 0xE8;
    public static final int id_user_join_room_failure = 0xE9;
    public static final int id_user_exit_room = 0xEA;
    /**
     * The mqtt ids fill 0xF0 to 0xF4 (240 to 244), and the agora signal ids continue without a gap
     * at 0xF5 to 0xFC (245 to 252).
     */
    public static final int id_mqtt_login_start = 0xF0;
    public static final int id_mqtt_login_success = 0xF1;
    public static final int id_mqtt_login_failure = 0xF2;
    public static final int id_mqtt_logout = 0xF3;
    public static final int id_mqtt_lost = 0xF4;
    public static final int id_agora_signal_login_start = 0xF5;
    public static final int id_agora_signal_login_success = 0xF6;
    public static final int id_agora_signal_login_failure = 0xF7;
    public static final int id_agora_signal_logout = 0xF8;
    public static final int id_agora_signal_relogin = 0xF9;
    public static final int id_agora_signal_join_start = 0xFA;
    public static final int id_agora_signal_join_success = 0xFB;
    public static final int id_agora_signal_join_failure = 0xFC;
    public static final int id_agora_rtc_join_start = 0xEB;
    public static final int id_agora_rtc_join_success = 0xEC;
    public static final int id_agora_rtc_join_failure = 0xED;
    public static final int id_agora_rtc_rejoin = 0xEE;
    public static final int id_agora_exit = 0xEF;
    /**
     * The two error ids jump to 0x10F and 0x110 (271 and 272), just past the classroom-action
     * block, which ends at id_it_monitor 0x10D.
     */
    public static final int id_agora_rtc_error = 0x10F;
    public static final int id_agora_signal_error = 0x110;
    /**
     * The volume, quality and usage ids run 0x119 to 0x11E (281 to 286), but disk (0x11D) is
     * declared after cpu (0x11E), so declaration order is no guide to value.
     */
    public static final int id_agora_volume = 0x119;
    public static final int id_audio_quality = 0x11A;
    public static final int id_network_quality = 0x11B;
    public static final int id_memory_usage = 0x11C;
    public static final int id_cpu_usage = 0x11E;
    public static final int id_disk_usage = 0x11D;
    /**
     * The app lifecycle ids cover 0xC6 to 0xCB (198 to 203), just below the login group that
     * starts at 0xCC.
     */
    public static final int id_app_launched = 0xC9;
    public static final int id_app_quit = 0xC8;
    public static final int id_app_foreground = 0xC7;
    public static final int id_app_background = 0xC6;
    public static final int id_app_crashed = 0xCA;
    public static final int id_app_slow = 0xCB;
    /**
     * These ids sit between the login and room groups: network change at 0xDD (221), and the
     * device test and resource download ids at 0xD3 to 0xD6 (211 to 214).
     */
    public static final int id_network_changed = 0xDD;
    public static final int id_device_test_start = 0xD3;
    public static final int id_device_test_set = 0xD4;
    public static final int id_device_test_end = 0xD5;
    public static final int id_resource_download = 0xD6;
    /**
     * The room request and other-leave ids, 0x141 and 0x142 (321 and 322), are far from the other
     * room ids that start at 0xE7.
     */
    public static final int id_user_join_room_request = 0x141;
    public static final int id_other_leave_room = 0x142;
    /**
     * The classroom-action ids use each value from 0x105 to 0x10D (261 to 269) exactly once, but
     * they are declared out of order: highlight_user is 0x109, encourage_user 0x10A, award_user
     * 0x10B, mute_user 0x10C and it_monitor 0x10D.
     */
    public static final int id_turn_page = 0x105;
    public static final int id_play_audio = 0x106;
    public static final int id_play_video = 0x107;
    public static final int id_switch_class_mode = 0x108;
    public static final int id_award_user = 0x10B;
    public static final int id_it_monitor = 0x10D;
    public static final int id_encourage_user = 0x10A;
    public static final int id_highlight_user = 0x109;
    public static final int id_mute_user = 0x10C;
    /**
     * The two zoom ids are adjacent at 0x155 and 0x156 (341 and 342), and class_cancelled stands
     * alone at 0x137 (311).
     */
    public static final int id_zoom_in_teacher = 0x155;
    public static final int id_pad_zoom_in_teacher = 0x156;
    public static final int id_class_cancelled = 0x137;
    /**
     * The message ids run 0x15E to 0x162 (350 to 354), with close declared first at the lower
     * value and open after it.
     */
    public static final int id_message_window_close = 0x15E;
    public static final int id_message_window_open = 0x15F;
    public static final int id_message_send = 0x160;
    public static final int id_message_receive = 0x161;
    public static final int id_message_reply_ok = 0x162;
    /**
     * The SMS login ids are 0x19B to 0x19D (411 to 413), and the login-mode change takes the value
     * just below them, 0x19A (410).
     */
    public static final int id_user_sms_login_start = 0x19B;
    public static final int id_user_sms_login_success = 0x19C;
    public static final int id_user_sms_login_failure = 0x19D;
    public static final int id_change_login_mode = 0x19A;
    /**
     * The preview and micro-class ids fill 0x1A4 to 0x1A9 (420 to 425); the micro-class pair holds
     * the two lowest values although it is declared last.
     */
    public static final int id_video_preview_class_enter = 0x1A6;
    public static final int id_video_preview_class_leave = 0x1A7;
    public static final int id_h5_preview_class_enter = 0x1A8;
    public static final int id_h5_preview_class_leave = 0x1A9;
    public static final int id_micro_class_enter = 0x1A4;
    public static final int id_micro_class_leave = 0x1A5;
    /**
     * The common H5 pair, 0x1B8 and 0x1B9 (440 and 441), lies above the homepage block, which runs
     * from 0x1AE to 0x1B4 (430 to 436).
     */
    public static final int id_common_h5_enter = 0x1B8;
    public static final int id_common_h5_leave = 0x1B9;
    public static final int id_homepage_click_class_preview = 0x1AE;
    public static final int id_homepage_click_class_enter = 0x1AF;
    public static final int id_homepage_click_schedule = 0x1B0;
    public static final int id_homepage_click_test_class = 0x1B1;
    public static final int id_homepage_click_refresh = 0x1B2;
    public static final int id_homepage_click_setting = 0x1B3;
    public static final int id_schedule_back_to_homepage = 0x1B4;




    /**
     * Each name_ string is exactly the text after its prefix, for example name_turn_page is
     * "turn_page", and every id_ constant has a name_ partner with the same suffix (87 of each).
     * The order matches the ids except in two places: disk and cpu are swapped, and mute,
     * highlight and encourage come in reverse.
     */
    public static final String name_client_info = "client_info";
    public static final String name_http_error = "http_error";
    public static final String name_user_login_start = "user_login_start";
    public static final String name_user_login_success = "user_login_success";
    public static final String name_user_login_failure = "user_login_failure";
    public static final String name_user_login_cancel = "user_login_cancel";
    public static final String name_user_login_request = "user_login_request";
    public static final String name_user_logout = "user_logout";
    public static final String name_user_join_room_start = "user_join_room_start";
    public static final String name_user_join_room_success = "user_join_room_success";
    public static final String name_user_join_room_failure = "user_join_room_failure";
    public static final String name_user_exit_room = "user_exit_room";
    public static final String name_mqtt_login_start = "mqtt_login_start";
    public static final String name_mqtt_login_success = "mqtt_login_success";
    public static final String name_mqtt_login_failure = "mqtt_login_failure";
    public static final String name_mqtt_logout = "mqtt_logout";
    public static final String name_mqtt_lost = "mqtt_lost";
    public static final String name_agora_signal_login_start = "agora_signal_login_start";
    public static final String name_agora_signal_login_success = "agora_signal_login_success";
    public static final String name_agora_signal_login_failure = "agora_signal_login_failure";
    public static final String name_agora_signal_logout = "agora_signal_logout";
    public static final String name_agora_signal_relogin = "agora_signal_relogin";
    public static final String name_agora_signal_join_start = "agora_signal_join_start";
    public static final String name_agora_signal_join_success = "agora_signal_join_success";
    public static final String name_agora_signal_join_failure = "agora_signal_join_failure";
    public static final String name_agora_rtc_join_start = "agora_rtc_join_start";
    public static final String name_agora_rtc_join_success = "agora_rtc_join_success";
    public static final String name_agora_rtc_join_failure = "agora_rtc_join_failure";
    public static final String name_agora_rtc_rejoin = "agora_rtc_rejoin";
    public static final String name_agora_exit = "agora_exit";
    public static final String name_agora_rtc_error = "agora_rtc_error";
    public static final String name_agora_signal_error = "agora_signal_error";
    public static final String name_agora_volume = "agora_volume";
    public static final String name_audio_quality = "audio_quality";
    public static final String name_network_quality = "network_quality";
    public static final String name_memory_usage = "memory_usage";
    public static final String name_disk_usage = "disk_usage";
    public static final String name_cpu_usage = "cpu_usage";
    public static final String name_app_launched = "app_launched";
    public static final String name_app_quit = "app_quit";
    public static final String name_app_foreground = "app_foreground";
    public static final String name_app_background = "app_background";
    public static final String name_app_crashed = "app_crashed";
    public static final String name_app_slow = "app_slow";
    public static final String name_network_changed = "network_changed";
    public static final String name_device_test_start = "device_test_start";
    public static final String name_device_test_set = "device_test_set";
    public static final String name_device_test_end = "device_test_end";
    public static final String name_resource_download = "resource_download";
    public static final String name_user_join_room_request = "user_join_room_request";
    public static final String name_other_leave_room = "other_leave_room";
    public static final String name_turn_page = "turn_page";
    public static final String name_play_audio = "play_audio";
    public static final String name_play_video = "play_video";
    public static final String name_switch_class_mode = "switch_class_mode";
    public static final String name_award_user = "award_user";
    public static final String name_it_monitor = "it_monitor";
    public static final String name_mute_user = "mute_user";
    public static final String name_highlight_user = "highlight_user";
    public static final String name_encourage_user = "encourage_user";
    public static final String name_zoom_in_teacher = "zoom_in_teacher";
    public static final String name_pad_zoom_in_teacher = "pad_zoom_in_teacher";
    public static final String name_class_cancelled = "class_cancelled";
    public static final String name_message_window_close = "message_window_close";
    public static final String name_message_window_open = "message_window_open";
    public static final String name_message_send = "message_send";
    public static final String name_message_receive = "message_receive";
    public static final String name_message_reply_ok = "message_reply_ok";
    public static final String name_user_sms_login_start = "user_sms_login_start";
    public static final String name_user_sms_login_success = "user_sms_login_success";
    public static final String name_user_sms_login_failure = "user_sms_login_failure";
    public static final String name_change_login_mode = "change_login_mode";
    public static final String name_video_preview_class_enter = "video_preview_class_enter";
    public static final String name_video_preview_class_leave = "video_preview_class_leave";
    public static final String name_h5_preview_class_enter = "h5_preview_class_enter";
    public static final String name_h5_preview_class_leave = "h5_preview_class_leave";
    public static final String name_micro_class_enter = "micro_class_enter";
    public static final String name_micro_class_leave = "micro_class_leave";
    public static final String name_common_h5_enter = "common_h5_enter";
    public static final String name_common_h5_leave = "common_h5_leave";
    public static final String name_homepage_click_class_preview = "homepage_click_class_preview";
    public static final String name_homepage_click_class_enter = "homepage_click_class_enter";
    public static final String name_homepage_click_schedule = "homepage_click_schedule";
    public static final String name_homepage_click_test_class = "homepage_click_test_class";
    public static final String name_homepage_click_refresh = "homepage_click_refresh";
    public static final String name_homepage_click_setting = "homepage_click_setting";
    public static final String name_schedule_back_to_homepage = "schedule_back_to_homepage";

    //参数
    public static final String params_user = "user";
    public static final String params_type = "type";
    public static final String params_url = "url";

    public static final String params_error = "error";
    public static final String params_mode = "mode";
    public static final String params_error_code = "error_code ";
    public static final String params_reason = "reason";
    public static final String params_uid = "uid";
    public static final String params_room = "room";
    public static final String params_source = "source";
    public static final String params_total_volume = "total_volume";
    public static final String params_total_usage = "total_usage";
    public static final String params_app_usage = "app_usage";
    public static final String params_system_version = "system_version";
    public static final String params_client_version = "client_version";
    public static final String params_agora_sig_version = "agora_sig_version";
    public static final String params_agora_rtc_version = "agora_rtc_version";
    /**
     * The key keeps its mixed case, unlike the lower-case keys around it, and map lookups are
     * case-sensitive, so "apiversion" would not find it.
     */
    public static final String params_APIVersion = "APIVersion";
    public static final String params_state = "state";
    public static final String params_quality = "quality";
    public static final String params_remark = "remark";
    public static final String params_rx_quality = "rx_quality";
    public static final String params_tx_quality = "tx_quality";
    public static final String params_page = "page";
    public static final String params_file_path = "file_path";
    public static final String params_file_url = "file_url";
    public static final String params_operation = "operation";
    public static final String params_scene = "scene";
    public static final String params_delay = "delay";
    public static final String params_lost = "lost";
    public static final String params_volume = "volume";
    public static final String params_mid = "mid";
    public static final String params_data = "data";
    public static final String params_utype = "utype";
    public static final String params_ver = "ver";
    public static final String params___topic__ = "__topic__";

    //高光时刻评语类型
    public static final int value_award_crown = 0x01;
    public static final int value_award_medal = 0x02;
    public static final int value_award_transformers = 0x03;
    public static final int value_award_bear = 0x04;
    public static final int value_award_car = 0x05;
    public static final int value_award_windmill = 0x06;

    //课件传输状态
    public static final int value_start = 0x01;
    public static final int value_completed = 0x02;
    public static final int value_failed = 0x03;

    //课件类型
    public static final int value_pdf = 0x01;
    public static final int value_voice = 0x02;
    public static final int value_video = 0x03;

    /**
     * The four monitor values run 0x01 to 0x04, one for each suffix.
     */
    public static final int value_monitor_rejoin_class = 0x01;
    public static final int value_monitor_change_resolution = 0x02;
    public static final int value_monitor_message = 0x03;
    public static final int value_monitor_change_device = 0x04;


    //授课模式
    public static final int value_class_mode_normal = 0x00;
    public static final int value_class_mode_award = 0x01;

    /**
     * The user type values are student 1 and teacher 2; they are ints, whereas the userType
     * parameters in LogDataInterface are Strings.
     */
    public static final int value_agora_type_student = 0x01;
    public static final int value_agora_type_teacher = 0x02;

    //视频播放状态
    public static final int value_play_video_start = 0x01;
    public static final int value_play_video_pause = 0x02;
    public static final int value_play_video_continue = 0x03;
    public static final int value_play_video_finish = 0x04;
    public static final int value_play_video_initialize = 0x05;
    public static final int value_play_video_ready = 0X6;
    //自定义掉线码
    public static final int value_error_code_mqtt_failure = 1000;
    public static final int value_error_code_time_out = -1001;
    public static final int value_error_code_mqtt_lost = 10001;
    //HttpError类型
    public static final int value_http_error_server = 0x01;
    public static final int value_http_error_http = 0x02;
    //静音类型
    public static final int value_mute_volume = 0x01;
    public static final int value_mute_video = 0x02;
    public static final int value_mute_brush = 0x03;
    public static final int value_mute_user_cancel = 0x00;
    public static final int value_mute_user_enable = 0x01;
    //网络类型
    public static final int value_no_network = 0x00;
    public static final int value_wired_network = 0x01;
    public static final int value_wifi_network = 0x02;
    public static final int value_mobile_network = 0x03;
    public static final int value_unknown_network = 0x04;


}
