/*
 * Turns app, login, classroom, SDK and UI events into analytics records and forwards each one to
 * LogUtil.sendDataMessageToProducer. Every method builds a fresh DataMessage from a fixed numeric
 * id and an event name, then puts the event's details into its attribute map under fixed string
 * keys. The per-user statistics methods fan out one message per map entry, and the CPU method
 * sends zeros when given no data. Callers reach the single shared instance through
 * getLogDataUtil(). The methods keep no state between calls, so they can be called in any order.
 */
package com.vellerel.landiclassplatform.utils.log;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.DataAgoraVolumeEntity;
import com.vellerel.landiclassplatform.entity.DataAudioQualityAverageEntity;
import com.vellerel.landiclassplatform.entity.DataCpuUsageAverageEntity;
import com.vellerel.landiclassplatform.entity.DataNetworkQualityAverageEntity;
import com.vellerel.landiclassplatform.entity.DataUserAgoraVolumeEntity;
import com.vellerel.landiclassplatform.message.msgManager.AgoraMsgManager;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * 数据类日志
 */
public class LogDataUtil implements LogDataInterface {

    /**
     * The private constructor keeps other classes from creating instances, so the holder below
     * creates the only one.
     */
    private LogDataUtil() {
    }

    /**
     * Returns the interface type, so callers depend only on LogDataInterface. The instance is
     * created lazily: Singleton is first initialized when this method reads INSTANCE, and JVM
     * class initialization ensures it is built once even if several threads call at the same
     * moment.
     */
    public static LogDataInterface getLogDataUtil() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder class for lazy initialization. Its static field is set up only when the class is
     * first used, not when LogDataUtil loads.
     */
    private static class Singleton {
        /**
         * Built exactly once, during class initialization of Singleton, and never reassigned.
         */
        private static final LogDataUtil INSTANCE = new LogDataUtil();
    }

    /**
     * 客户端信息
     */
    @Override
    public void dataClientInfo() {
        // Each call builds a new message, so attributes from one event never leak into the next.
        // The id and name pair given here is what the receiving side gets for this event.
        DataMessage dataMessage = new DataMessage(101, "client_info");
        // Every value below is read at call time, so the record shows the source, app, system and
        // SDK versions as they are at the moment of the call.
        dataMessage.attribute.put("source", MyApplication.getInstance().getSource());
        dataMessage.attribute.put("client_version", AppInfosUtil.getAPPVersion());
        dataMessage.attribute.put("system_version", AppInfosUtil.getSystemVersion());
        // The version comes from the RTC manager and the next line from the messaging manager, so
        // both singletons are reached on each call.
        dataMessage.attribute.put("agora_rtc_version", AgoraVideoManager.getInstance().getSDKVersion());
        dataMessage.attribute.put("agora_sig_version", AgoraMsgManager.getInstance().getSDKVersion());
        // Hand-off point shared by every method here; how the message is queued or sent is decided
        // inside LogUtil.
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * http请求错误
     *
     * @param httpMessage 请求url或者其他信息
     * @param requestID   http请求的requsetID
     * @param errorCode   错误码
     */
    @Override
    public void dataHttpError(String httpMessage, int requestID, int errorCode) {
        // The attribute keys do not match the parameter names, so the receiving side sees
        // different names than the callers pass.
        DataMessage dataMessage = new DataMessage(102, "http_error");
        // The free-form request description goes under "source".
        dataMessage.attribute.put("source", httpMessage);
        // The request id is stored under the key "type".
        dataMessage.attribute.put("type", requestID);
        dataMessage.attribute.put("error_code ", errorCode);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 磁盘占用 废
     */
    @Override
    public void dataDiskUsage() {
    }

    /**
     * 内存占用 废
     */
    @Override
    public void dataMemoryUsage() {
    }

    /**
     * 从后台切换到前台或从空白页切换到其他页
     */
    @Override
    public void dataAppForeground() {
        // Carries only the id and event name, with no attributes; the same holds for the other
        // no-argument lifecycle and click events.
        DataMessage dataMessage = new DataMessage(199, "app_foreground");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 从前台切换到后台或从一页切换到空白页
     */
    @Override
    public void dataAppBackground() {
        // The counterpart of the foreground event, with the same empty attribute map.
        DataMessage dataMessage = new DataMessage(198, "app_background");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 设备或环境状况良好，app 未被 “关闭”，但已经插入到 后台队列中
     */
    @Override
    public void dataAppQuit() {
        DataMessage dataMessage = new DataMessage(200, "app_quit");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * app新冷启动
     * - 后台常驻
     * - 首个打开(多进程应用仅记录首次)
     */
    @Override
    public void dataAppLaunched() {
        DataMessage dataMessage = new DataMessage(201, "app_launched");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * app崩溃异常退出
     */
    @Override
    public void dataAppCrashed(String error) {
        // The error text is passed through as given; no truncation or formatting happens here.
        DataMessage dataMessage = new DataMessage(202, "app_crashed");
        dataMessage.attribute.put("error", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * app假死状态 所有功能都不能使用，需要等待的状态
     */
    @Override
    public void dataAppSlow() {
        DataMessage dataMessage = new DataMessage(203, "app_slow");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 用户开始登录流程
     * - 无论自动登录还是手动登录
     */
    @Override
    public void dataUserLoginStart() {
        // Sent at the start of both automatic and manual login, so a later success, failure or
        // cancel event can be paired with it.
        DataMessage dataMessage = new DataMessage(204, "user_login_start");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 请求登录
     */
    @Override
    public void dataUserLoginRequest() {
        DataMessage dataMessage = new DataMessage(209, "user_login_request");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 用户登录成功
     */
    @Override
    public void dataUserLoginSuccess() {
        DataMessage dataMessage = new DataMessage(205, "user_login_success");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 登录失败
     */
    @Override
    public void dataUserLoginFailure(String error) {
        // Carries the failure text under "error", the same key the crash and SMS-failure events
        // use.
        DataMessage dataMessage = new DataMessage(206, "user_login_failure");
        dataMessage.attribute.put("error", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 用户取消登录
     * - 无论在 app 内前台或者后台挂起 登录，或者主动推出登录
     */
    @Override
    public void dataUserLoginCancel() {
        DataMessage dataMessage = new DataMessage(207, "user_login_cancel");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 登出
     * - 不包含app 闪退
     */
    @Override
    public void dataUserLogout() {
        DataMessage dataMessage = new DataMessage(208, "user_logout");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 资源下载
     *
     * @param state    1为开始 2为完成 3为失败
     * @param type     1为H5资源包  2为pdf资源包  3其他资源包
     * @param fileUrl
     */
    @Override
    public void dataResourceDownload(int type, int state, String fileUrl) {
        // The parameter order is type then state, while the doc lists state first. Both go in as
        // plain ints; for example type 2 with state 3 gives type=2, state=3.
        DataMessage dataMessage = new DataMessage(214, "resource_download");
        dataMessage.attribute.put("type", type);
        dataMessage.attribute.put("state", state);
        dataMessage.attribute.put("file_url", fileUrl);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }


    /**
     * 网络改变
     *
     * @param type 0切换到WiFi 1切换到移动网络
     */
    @Override
    public void dataNetWorkChanged(int type) {
        // The int is recorded unchanged under "type"; for example 1 gives type=1, with no check on
        // the range.
        DataMessage dataMessage = new DataMessage(221, "network_changed");
        dataMessage.attribute.put("type", type);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 开始入会对齐流程(用户点击入会按钮)
     *
     * @param room
     */
    @Override
    public void dataUserJoinRoomStart(String room) {
        // The room-scoped events from here on all put the room under "room", so records can be
        // grouped by classroom.
        DataMessage dataMessage = new DataMessage(231, "user_join_room_start");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 获取到入会相关的token时
     *
     * @param room
     */
    @Override
    public void dataUserJoinRoomRequest(String room) {
        // Sent once the join token is obtained, between the join-start and join-success events for
        // the same room.
        DataMessage dataMessage = new DataMessage(321, "user_join_room_request");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 教室入会成功
     *
     * @param room
     */
    @Override
    public void dataUserJoinRoomSuccess(String room) {
        // Paired with the start and request events above for the same room value.
        DataMessage dataMessage = new DataMessage(232, "user_join_room_success");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 入会失败 用户没有看到教室界面
     *
     * @param room
     * @param error
     */
    @Override
    public void dataUserJoinRoomFailure(String room,String error) {
        // Stores both the room and the failure text, so the failed attempt can be matched to its
        // start event.
        DataMessage dataMessage = new DataMessage(233, "user_join_room_failure");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("error", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 用户离开会议室，需要返回列表时触发
     *
     * @param room
     */
    @Override
    public void dataUserExitRoom(String room) {
        // Records the local user leaving; another user leaving is recorded by dataOtherLeaveRoom.
        DataMessage dataMessage = new DataMessage(234, "user_exit_room");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 其他用户离开教室
     *
     * @param room
     * @param user
     * @param type 1主动退出  2被踢 3其他
     */
    @Override
    public void dataOtherLeaveRoom(String room, String user, int type) {
        // Records another user's departure, with the leaving user under "user".
        DataMessage dataMessage = new DataMessage(322, "other_leave_room");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("user", user);
        // The type parameter is stored under "reason", not "type".
        dataMessage.attribute.put("reason", type);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * agora RTC引擎加入开始
     *
     * @param room
     */
    @Override
    public void dataAgoraRtcJoinStart(String room) {
        // Start of the RTC engine join; success, failure and rejoin use separate ids and names.
        DataMessage dataMessage = new DataMessage(235, "agora_rtc_join_start");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);

    }

    /**
     * agora RTC引擎加入成功
     *
     * @param room
     */
    @Override
    public void dataAgoraRtcJoinSuccess(String room) {
        // Closes the join sequence started by dataAgoraRtcJoinStart for the same room.
        DataMessage dataMessage = new DataMessage(236, "agora_rtc_join_success");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * agora RTC引擎加入失败
     *
     * @param room
     * @param error
     */
    @Override
    public void dataAgoraRtcJoinFailure(String room, int error) {
        // The int error code is stored as given next to the room; the SDK's codes are not mapped
        // or checked here.
        DataMessage dataMessage = new DataMessage(237, "agora_rtc_join_failure");
        dataMessage.attribute.put("error_code ", error);
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * agora RTC重新加入
     *
     * @param room
     */
    @Override
    public void dataAgoraRtcRejoin(String room) {
        // Logged for each rejoin, so several can follow a single start event.
        DataMessage dataMessage = new DataMessage(238, "agora_rtc_rejoin");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * agora退出
     *
     * @param room
     */
    @Override
    public void dataAgoraExit(String room) {
        // Carries only the room; the exit reason is not recorded.
        DataMessage dataMessage = new DataMessage(239, "agora_exit");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * mqtt登录开始
     *
     * @param room
     */
    @Override
    public void dataMqttLoginStart(String room) {
        // The MQTT login events (start, success, failure, logout, lost) use consecutive event ids
        // and all carry the room.
        DataMessage dataMessage = new DataMessage(240, "mqtt_login_start");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * mqtt登录成功
     *
     * @param room
     */
    @Override
    public void dataMqttLoginSuccess(String room) {
        DataMessage dataMessage = new DataMessage(241, "mqtt_login_success");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * mqtt登录失败
     *
     * @param room
     * @param error
     */
    @Override
    public void dataMqttLoginFailure(String room, int error) {
        // Failure records the int error code with the room.
        DataMessage dataMessage = new DataMessage(242, "mqtt_login_failure");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("error_code ", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * mqtt登出
     *
     * @param room
     */
    @Override
    public void dataMqttLogout(String room) {
        DataMessage dataMessage = new DataMessage(243, "mqtt_logout");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * mqtt断开
     *
     * @param room
     * @param error
     */
    @Override
    public void dataMqttLost(String room, int error) {
        // A dropped connection also records an error code, unlike a plain logout.
        DataMessage dataMessage = new DataMessage(244, "mqtt_lost");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("error_code ", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 信令SDK 登录开始
     *
     * @param room
     */
    @Override
    public void dataAgoraSignalLoginStart(String room) {
        // The signaling-SDK login events follow the same start, success and failure pattern as the
        // MQTT events, under their own ids.
        DataMessage dataMessage = new DataMessage(245, "agora_signal_login_start");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 信令SDK 登录成功
     *
     * @param room
     */
    @Override
    public void dataAgoraSignalLoginSuccess(String room) {
        DataMessage dataMessage = new DataMessage(246, "agora_signal_login_success");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 信令SDK 登录失败
     *
     * @param room
     */
    @Override
    public void dataAgoraSignalLoginFailure(String room, int error) {
        // The error code is recorded with the room, as in the other failure events.
        DataMessage dataMessage = new DataMessage(247, "agora_signal_login_failure");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("error_code ", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 信令SDK 登出
     *
     * @param room
     */
    @Override
    public void dataAgoraSignalLogout(String room) {
        DataMessage dataMessage = new DataMessage(248, "agora_signal_logout");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 信令SDK 重新登陆
     *
     * @param room
     */
    @Override
    public void dataAgoraSignalRelogin(String room) {
        // Marks a relogin attempt; a later success would come through the regular login-success
        // event.
        DataMessage dataMessage = new DataMessage(249, "agora_signal_relogin");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 信令SDK 加入频道开始
     *
     * @param room
     */
    @Override
    public void dataAgoraSignalJoinStart(String room) {
        // Channel join for the signaling SDK, logged separately from the signaling login above.
        DataMessage dataMessage = new DataMessage(250, "agora_signal_join_start");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 信令SDK 加入频道成功
     *
     * @param room
     */
    @Override
    public void dataAgoraSingalJoinSuccess(String room) {
        // Sends the name agora_signal_join_success under the same room key as the rest of the
        // signaling events.
        DataMessage dataMessage = new DataMessage(251, "agora_signal_join_success");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 信令SDK 加入频道失败
     *
     * @param room
     * @param error
     */
    @Override
    public void dataAgoraSignalJoinFailure(String room, int error) {
        // Records the failed channel join with its int error code.
        DataMessage dataMessage = new DataMessage(252, "agora_signal_join_failure");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("error_code ", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 翻页 发送指令
     *
     * @param room
     * @param count
     */
    @Override
    public void dataTurnPage(String room, int count) {
        // Records a page-turn command that was sent.
        DataMessage dataMessage = new DataMessage(261, "turn_page");
        dataMessage.attribute.put("room", room);
        // The count parameter goes under "page", so a call with count 4 sends page=4.
        dataMessage.attribute.put("page", count);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 播放视频 发送指令
     *
     * @param room
     * @param operation 操作类型
     * @param filePath  互动课件的filePath
     */
    @Override
    public void dataPlayVideo(String room, int operation, String filePath) {
        // Records an interactive-courseware video command with the operation int and the file path
        // as given.
        DataMessage dataMessage = new DataMessage(263, "play_video");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("operation", operation);
        dataMessage.attribute.put("file_path", filePath);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 切换课堂模式 发送指令
     *
     * @param room
     * @param type
     */
    @Override
    public void dataSwitchClassMode(String room, int type) {
        // Records the class-mode switch command.
        DataMessage dataMessage = new DataMessage(264, "switch_class_mode");
        dataMessage.attribute.put("room", room);
        // The type parameter goes under "mode".
        dataMessage.attribute.put("mode", type);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 高亮用户 发送指令
     *
     * @param room
     * @param user
     * @param type
     */
    @Override
    public void dataHighLightUser(String room, String user, int type) {
        // Records a highlight command for one user.
        DataMessage dataMessage = new DataMessage(265, "highlight_user");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("user", user);
        // As in dataSwitchClassMode, the type parameter goes under "mode".
        dataMessage.attribute.put("mode", type);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 鼓励用户 发送指令
     *
     * @param room
     * @param user
     */
    @Override
    public void dataEncourageUser(String room, String user) {
        // Only the room and target user are recorded; there is no type or mode.
        DataMessage dataMessage = new DataMessage(266, "encourage_user");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("user", user);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 奖杯用户 发送指令
     *
     * @param room
     * @param type
     * @param user
     */
    @Override
    public void dataAwardUser(String room, int type, String user) {
        // The award type and the user are both recorded with the room.
        DataMessage dataMessage = new DataMessage(267, "award_user");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("type", type);
        dataMessage.attribute.put("user", user);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 关闭/打开麦克风 发送指令
     *
     * @param room
     * @param type
     * @param user
     * @param mode 操作类型
     */
    @Override
    public void dataMuteUser(String room, int type, String user, int mode) {
        // Records a microphone command and keeps two separate ints: type under "type" and the
        // operation under "mode".
        DataMessage dataMessage = new DataMessage(268, "mute_user");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("type", type);
        dataMessage.attribute.put("user", user);
        dataMessage.attribute.put("mode", mode);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 教室监控
     *
     * @param room
     * @param type   0 所有学生 1指定学生
     * @param remark
     * @param user
     */
    @Override
    public void dataItMonitor(String room, int type, String remark, String user) {
        // The remark and user are sent as given; the doc says type 0 means all students, in which
        // case user may carry no single target.
        DataMessage dataMessage = new DataMessage(269, "it_monitor");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("type", type);
        dataMessage.attribute.put("remark", remark);
        dataMessage.attribute.put("user", user);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * agora RTC错误
     *
     * @param room
     * @param error
     */
    @Override
    public void dataAgoraRtcError(String room, int error) {
        // The RTC and signaling error events share one layout: room plus an int code.
        DataMessage dataMessage = new DataMessage(271, "agora_rtc_error");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("error_code ", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * agora 信令错误
     *
     * @param room
     * @param error
     */
    @Override
    public void dataAgoraSignalError(String room, int error) {
        // Same layout as dataAgoraRtcError, under its own id and name.
        DataMessage dataMessage = new DataMessage(272, "agora_signal_error");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("error_code ", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * agora 音频音量统计
     *
     * @param room
     * @param userVolumeMap
     */
    @Override
    public void dataAgoraVolume(String room, DataAgoraVolumeEntity userVolumeMap) {
        // A null container is logged as an error and nothing is sent, unlike dataCpuUsage, which
        // substitutes zeros.
        if (userVolumeMap == null) {
            LogUtil.e("LogDataUtil", "data agora volume map is null");
            return;
        }
        // Uses a raw iterator over the per-user map inside the entity, so each entry needs the
        // unchecked cast below.
        Iterator iterator = userVolumeMap.user.entrySet().iterator();
        while (iterator.hasNext()) {
            // The cast relies on the map holding String keys and DataUserAgoraVolumeEntity values;
            // other value types would fail with a ClassCastException here.
            Map.Entry<String, DataUserAgoraVolumeEntity> pairs = (Map.Entry<String, DataUserAgoraVolumeEntity>)
                    iterator.next();
            String username = pairs.getKey();
            // Each value must be non-null, because its fields are read directly below.
            DataUserAgoraVolumeEntity value = pairs.getValue();
            // A new message per entry, so each user gets its own record. For example, a map with
            // users a and b sends two messages with the same room and their own volume and type.
            // An empty map sends nothing.
            DataMessage dataMessage = new DataMessage(281, "agora_volume");
            dataMessage.attribute.put("room", room);
            dataMessage.attribute.put("user", username);
            dataMessage.attribute.put("volume", value.volume);
            dataMessage.attribute.put("type", value.type);
            LogUtil.sendDataMessageToProducer(dataMessage);
        }
    }

    /**
     * 音频指标统计
     *
     * @param room
     * @param userAudioQuality
     */
    @Override
    public void dataAudioQuality(String room, Map<String, DataAudioQualityAverageEntity> userAudioQuality) {
        // A null map is logged and skipped, so no audio records go out for that call.
        if (userAudioQuality == null) {
            LogUtil.e("LogDataUtil", "userAudioQuality is null");
            return;
        }
        // Fans out one message per user, as in dataAgoraVolume.
        Iterator iterator = userAudioQuality.entrySet().iterator();
        while (iterator.hasNext()) {
            // The unchecked cast expects DataAudioQualityAverageEntity values.
            Map.Entry<String, DataAudioQualityAverageEntity> pairs = (Map.Entry<String, DataAudioQualityAverageEntity>)
                    iterator.next();
            String username = pairs.getKey();
            DataAudioQualityAverageEntity value = pairs.getValue();
            // Each message carries that user's quality, delay, lost and type fields exactly as
            // stored in the entity, with no further averaging here.
            DataMessage dataMessage = new DataMessage(282, "audio_quality");
            dataMessage.attribute.put("room", room);
            dataMessage.attribute.put("user", username);
            dataMessage.attribute.put("quality", value.quality);
            dataMessage.attribute.put("delay", value.delay);
            dataMessage.attribute.put("lost", value.lost);
            dataMessage.attribute.put("type", value.type);
            LogUtil.sendDataMessageToProducer(dataMessage);
        }
    }

    /**
     * 网络质量统计
     *
     * @param room
     * @param dataNetworkQuality
     */
    @Override
    public void dataNetWorkQuality(String room, Map<String, DataNetworkQualityAverageEntity> dataNetworkQuality) {
        // Same null guard as the other per-user statistics methods: log and return.
        if (dataNetworkQuality == null) {
            LogUtil.e("LogDataUtil", "dataNetworkQuality is null");
            return;
        }
        // One network_quality message is sent per user entry.
        Iterator iterator = dataNetworkQuality.entrySet().iterator();
        while (iterator.hasNext()) {
            // The cast expects DataNetworkQualityAverageEntity values, and each must be non-null
            // for the field reads below.
            Map.Entry<String, DataNetworkQualityAverageEntity> pairs = (Map.Entry<String, DataNetworkQualityAverageEntity>)
                    iterator.next();
            String username = pairs.getKey();
            DataNetworkQualityAverageEntity value = pairs.getValue();
            // Uplink and downlink quality go out as two separate attributes, together with the
            // user's type.
            DataMessage dataMessage = new DataMessage(283, "network_quality");
            dataMessage.attribute.put("room", room);
            dataMessage.attribute.put("user", username);
            dataMessage.attribute.put("tx_quality", value.tx_quality);
            dataMessage.attribute.put("rx_quality", value.rx_quality);
            dataMessage.attribute.put("type", value.type);
            LogUtil.sendDataMessageToProducer(dataMessage);
        }
    }

    /**
     * 设备CPU占用
     *
     * @param room
     * @param dataCpuUsageAverageEntity
     */
    @Override
    public void dataCpuUsage(String room, DataCpuUsageAverageEntity dataCpuUsageAverageEntity) {
        // One message is always sent, even without data.
        DataMessage dataMessage = new DataMessage(286, "cpu_usage");
        dataMessage.attribute.put("room", room);
        // With a null entity both usage values fall back to 0.0, so a call with null sends
        // total_usage=0.0 and app_usage=0.0 rather than skipping.
        dataMessage.attribute.put("total_usage", dataCpuUsageAverageEntity != null ? dataCpuUsageAverageEntity.total_usage : 0.0);
        dataMessage.attribute.put("app_usage", dataCpuUsageAverageEntity != null ? dataCpuUsageAverageEntity.app_usage : 0.0);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }
    /**
     * 登陆模式切换(旧登陆模式切换至短信登陆时)
     *
     * @param type 1切换至密码登陆 2切换至短信登陆
     */
    @Override
    public void dataChangeLoginMode(int type) {
        // The int is stored under "mode"; per the doc, 1 means password login and 2 means SMS
        // login.
        DataMessage dataMessage = new DataMessage(410, "change_login_mode");
        dataMessage.attribute.put("mode", type);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 用户短信登陆开始
     */
    @Override
    public void dataUserSMSLoginStart() {
        // The SMS login events have their own ids and names, apart from the general login events.
        DataMessage dataMessage = new DataMessage(411, "user_sms_login_start");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 用户短信登陆成功
     */
    @Override
    public void dataUserSMSLoginSuccess() {
        DataMessage dataMessage = new DataMessage(412, "user_sms_login_success");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * 用户短信登陆失败
     */
    @Override
    public void dataUserSMSLoginFailure(String error) {
        // Carries the failure text under "error", the same key as dataUserLoginFailure.
        DataMessage dataMessage = new DataMessage(413, "user_sms_login_failure");
        dataMessage.attribute.put("error", error);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * Records entering a micro class; no doc comment is given, so the attribute mapping below is
     * the contract.
     */
    @Override
    public void dataMicroClassEnter(String room, String source, String levelName) {
        DataMessage dataMessage = new DataMessage(420, "micro_class_enter");
        dataMessage.attribute.put("room", room);
        // The source parameter is stored under "mid".
        dataMessage.attribute.put("mid", source);
        // The levelName parameter is stored under "source", not under a level key.
        dataMessage.attribute.put("source", levelName);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * The leave counterpart of dataMicroClassEnter, with the same shifted key mapping.
     */
    @Override
    public void dataMicroClassLeave(String room, String source, String className) {
        DataMessage dataMessage = new DataMessage(421, "micro_class_leave");
        dataMessage.attribute.put("room", room);
        // Again "mid" takes source, and the next line stores className under "source".
        dataMessage.attribute.put("mid", source);
        dataMessage.attribute.put("source", className);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * Video-preview enter and leave reuse the micro-class layout: room, then "mid" taking source,
     * then "source" taking className.
     */
    @Override
    public void dataVideoPreviewClassEnter(String room, String source, String className) {
        DataMessage dataMessage = new DataMessage(422, "video_preview_class_enter");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("mid", source);
        dataMessage.attribute.put("source", className);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * Same key mapping as dataVideoPreviewClassEnter, under the leave id and name.
     */
    @Override
    public void dataVideoPreviewClassLeave(String room, String source, String className) {
        DataMessage dataMessage = new DataMessage(423, "video_preview_class_leave");
        dataMessage.attribute.put("room", room);
        dataMessage.attribute.put("mid", source);
        dataMessage.attribute.put("source", className);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * The home-page click events that name a class carry only the room.
     */
    @Override
    public void dataHomePageClickClassPreview(String room) {
        DataMessage dataMessage = new DataMessage(430, "homepage_click_class_preview");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * Mirrors dataHomePageClickClassPreview, with its own id and name.
     */
    @Override
    public void dataHomePageClickClassEnter(String room) {
        DataMessage dataMessage = new DataMessage(431, "homepage_click_class_enter");
        dataMessage.attribute.put("room", room);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * No attributes; only the event id and name reach the producer.
     */
    @Override
    public void dataHomePageClickSchedule() {
        DataMessage dataMessage = new DataMessage(432, "homepage_click_schedule");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * Like dataHomePageClickSchedule, this sends no attributes.
     */
    @Override
    public void dataHomePageClickTestClass() {
        DataMessage dataMessage = new DataMessage(433, "homepage_click_test_class");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * The refresh type is recorded as given under "type"; it is not checked here.
     */
    @Override
    public void dataHomePageClickRefresh(int type) {
        DataMessage dataMessage = new DataMessage(434, "homepage_click_refresh");
        dataMessage.attribute.put("type", type);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * Sends only the id and event name.
     */
    @Override
    public void dataHomePageClickSetting() {
        DataMessage dataMessage = new DataMessage(435, "homepage_click_setting");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * Sends only the id and name for the return from the schedule page.
     */
    @Override
    public void dataScheduleBackToHomePage() {
        DataMessage dataMessage = new DataMessage(436, "schedule_back_to_homepage");
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * The H5 page URL is stored under "url" exactly as passed.
     */
    @Override
    public void dataCommonH5Enter(String url) {
        DataMessage dataMessage = new DataMessage(440, "common_h5_enter");
        dataMessage.attribute.put("url", url);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }

    /**
     * The leave event repeats the URL, so it can be paired with the enter event for the same page.
     */
    @Override
    public void dataCommonH5Leave(String url) {
        DataMessage dataMessage = new DataMessage(441, "common_h5_leave");
        dataMessage.attribute.put("url", url);
        LogUtil.sendDataMessageToProducer(dataMessage);
    }
}
