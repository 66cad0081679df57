/*
 * Turns abnormal situations in the class platform (bad server JSON, camera or microphone failures,
 * a poor network, download problems, empty or invalid server fields, failed messaging or login)
 * into an error code plus a message, mostly in Chinese. Each pair, with an optional user id, goes
 * to the single private post method. Codes are string constants, and a grouped code is built by
 * joining a family prefix with a two-digit suffix. Several callers then append a numeric error
 * code at the end. The check methods report only when the value they are given is empty, so
 * callers can run them on every server response.
 */
package com.vellerel.landiclassplatform.utils;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.RequestParams;

public class AbnormalInfoFeedbackUtil {

    private static final String TAG = "AbnoramlInfoFeedbackUtil";

    /**
     * Codes are strings rather than numbers, so a composite code is formed by plain concatenation
     * and a leading "0" in a suffix such as "01" is kept.
     */
    private static final String JSON_PARSE_ERROR = "1";
    private static final String MEMBERLIST_ERROR = "2";
    private static final String OPEN_CAMERA_FAILED = "101";
    private static final String OPEN_MIC_FAILED = "102";
    private static final String BAD_NET_CONDITION = "103";
    private static final String FILE_CREATE_FAILED = "104";
    private static final String DOWNLOAD_WITHOUT_WIFI = "105";
    private static final String OPEN_PDF_ERROR = "106";
    private static final String SEND_MESSAGE_FAILED = "41";
    /**
     * Resolves to "4101"; the sibling codes below run from "4102" to "4109" in the same way.
     */
    private static final String SEND_APPLY_MESSAGE_FAILED = SEND_MESSAGE_FAILED + "01";
    private static final String SEND_SWITCHRESP_MESSAGE_FAILED = SEND_MESSAGE_FAILED + "02";
    private static final String SEND_USER_MESSAGE_FAILED = SEND_MESSAGE_FAILED + "03";
    private static final String SEND_ENTER_MESSAGE_FAILED = SEND_MESSAGE_FAILED + "04";
    private static final String SEND_QUIT_MESSAGE_FAILED = SEND_MESSAGE_FAILED + "05";
    private static final String SEND_PAGE_MESSAGE_FAILED = SEND_MESSAGE_FAILED + "06";
    private static final String SEND_LINE_MESSAGE_FAILED = SEND_MESSAGE_FAILED + "07";
    private static final String SEND_ERASURE_MESSAGE_FAILED = SEND_MESSAGE_FAILED + "08";
    private static final String SEND_LINE_MESSAGE_NEW_FAILED = SEND_MESSAGE_FAILED + "09";
    private static final String LOGIN_TIM_FAILED = "4001";
    private static final String FORCE_OFFLINE_TIM = "4002";
    private static final String USER_SIG_EXPIRED = "4003";
    private static final String REQUEST_VIDEO_ERROR = "420";
    /**
     * The empty-data family follows the same scheme: "30" plus "01" to "06" gives "3001" to
     * "3006".
     */
    private static final String EMPTY_DATA = "30";
    private static final String EMPTY_DATA_CLASSID = EMPTY_DATA + "01";
    private static final String EMPTY_DATA_ROOMID = EMPTY_DATA + "02";
    private static final String EMPTY_DATA_TEACHERTXID = EMPTY_DATA + "03";
    private static final String EMPTY_DATA_PDFURL = EMPTY_DATA + "04";
    private static final String EMPTY_DATA_DOWNLOAD_URL = EMPTY_DATA + "05";
    private static final String EMPTY_DATA_STUDENTLIST = EMPTY_DATA + "06";
    /**
     * The two literals join to give "3101".
     */
    private static final String INVALID_DATA_DRAWLINE = "31" + "01";

    /**
     * url must be non-null because contains is called on it directly. Any url containing "login"
     * is dropped before a message is built, so login responses never produce a parse-error report.
     */
    public static void postJsonParseError(String url, RequestParams params, String json) {
        if (url.contains("login")) return;
        StringBuilder sb = new StringBuilder();
        sb.append("服务器返回数据格式错误，").append("url=")
                .append(url).append(" ,").append("params=")
                .append(params == null ? ("no params ") : params.toString()).append(" ,").append("json：").append(json);
        // Parse errors carry no user id.
        post(null, JSON_PARSE_ERROR, sb.toString());
    }

    public static void postMemberListError(String ownUserId, String member) {
        post(ownUserId, MEMBERLIST_ERROR, "上课成员列表信息有误，该成员不在列表中：" + member);
    }

    public static void postOpenCameraFailed(String userId) {
        post(userId, OPEN_CAMERA_FAILED, "摄像头打开失败");
    }

    public static void postOpenMicFailed(String userId) {
        post(userId, OPEN_MIC_FAILED, "麦克风打开失败");
    }

    public static void postEmptyMemberList(String ownUserId) {
        post(ownUserId, EMPTY_DATA_STUDENTLIST, "学生列表为空");
    }

    public static void postBadNetCondition(String ownUserId, String downloadSpeed, String uploadSpeed) {
        post(ownUserId, BAD_NET_CONDITION, "网络不稳定,下载速度：" + downloadSpeed + ",上传速度:" + uploadSpeed);
    }

    public static void postCreateFileFailedWhenDownload(String url) {
        post(null, FILE_CREATE_FAILED, "文件创建失败,url=" + url);
    }

    public static void postDownloadWithOutWIFI(String url) {
        post(null, DOWNLOAD_WITHOUT_WIFI, "下载文件时未打开wifi,url=" + url);
    }

    public static void postErrorDownloadUrl(String url) {
        post(null, EMPTY_DATA_DOWNLOAD_URL, "需要下载的资源地址有误，url=" + url);
    }

    public static void postOpenPDFError(String ownUserId, String msg) {
        post(ownUserId, OPEN_PDF_ERROR, msg);
    }

    /**
     * Every report in this class ends here: each helper passes a user id that may be null, a code
     * and a message.
     */
    private static void post(String ownUserId, String errorCode, String errorMsg) {
    }

    public static void postLoginToTIMFailed(int errorCode) {
        // The int is appended as text, so errorCode 6208 gives the code "40016208", and a negative
        // value keeps its minus sign, as in "4001-1".
        post(null, LOGIN_TIM_FAILED + errorCode, "登录腾讯服务器失败");
    }

    private static void postSendApplyMessageError(String userId, String sponsor, int errorCode) {
        // The code is the "4101" prefix plus the numeric error, so errorCode 80001 gives
        // "410180001". The other send-message helpers below differ only in their prefix and text.
        post(userId, SEND_APPLY_MESSAGE_FAILED + errorCode, "给" + sponsor + "发送进入房间申请消息失败");
    }

    private static void postSendSwitchRespMessageError(String userId, String sponsor, int errorCode) {
        post(userId, SEND_SWITCHRESP_MESSAGE_FAILED + errorCode, "发送切课回执消息失败");
    }

    private static void postSendUserMessageError(String userId, String receiver, int errorCode) {
        post(userId, SEND_USER_MESSAGE_FAILED + errorCode, "给" + receiver + "发送聊天消息失败");
    }

    private static void postSendEnterMessageError(String userId, String receiver, int errorCode) {
        post(userId, SEND_ENTER_MESSAGE_FAILED + errorCode, "给" + receiver + "发送已加入房间消息失败");
    }

    private static void postSendQuitMessageError(String userId, String receiver, int errorCode) {
        post(userId, SEND_QUIT_MESSAGE_FAILED + errorCode, "给" + receiver + "发送退出房间消息失败");
    }

    private static void postSendTurnPageMessageError(String userId, String receiver, int errorCode) {
        post(userId, SEND_PAGE_MESSAGE_FAILED + errorCode, "给" + receiver + "发送翻页消息失败");
    }

    private static void postSendDrawLineMessageError(String userId, String receiver, int errorCode) {
        post(userId, SEND_LINE_MESSAGE_FAILED + errorCode, "给" + receiver + "发送画线消息失败");
    }

    private static void postSendDrawLineMessageNewError(String userId, String receiver, int errorCode) {
        post(userId, SEND_LINE_MESSAGE_NEW_FAILED + errorCode, "给" + receiver + "发送新画线消息失败");
    }

    private static void postSendErasureMessageError(String userId, String receiver, int errorCode) {
        post(userId, SEND_ERASURE_MESSAGE_FAILED + errorCode, "给" + receiver + "发送擦除消息失败");
    }


    public static void postForceOfflineByTIM(String userId) {
        post(userId, FORCE_OFFLINE_TIM, "腾讯账号被踢下线");
    }

    public static void postUserSigExpired(String userId) {
        post(userId, USER_SIG_EXPIRED, "腾讯账号过期");
    }

    public static void postDisconnectTIM(String userId, int errorCode) {
        // Reuses the "103" network prefix, so errorCode 6002 becomes "1036002", which is distinct
        // from the plain "103" sent by postBadNetCondition.
        post(userId, BAD_NET_CONDITION + errorCode, "与腾讯服务区断开连接");
    }

    public static void postRequestVideoError(String userId, String peerUserId, int errorCode) {
        // Produces "420" followed by the error number.
        post(userId, REQUEST_VIDEO_ERROR + errorCode, "请求对方视频失败，对方：" + peerUserId);
    }

    public static void checkClassId(String classId) {
        checkAndPostEmptyData(classId, classId, EMPTY_DATA_CLASSID,
                "服务器返回上课平台课程id为空");
    }

    public static void checkRoomId(String userId, String param) {
        checkAndPostEmptyData(userId, param, EMPTY_DATA_ROOMID, "服务器返回上课平台房间号为空");
    }

    public static void checkTeacherTxId(String userId, String param) {
        checkAndPostEmptyData(userId, param, EMPTY_DATA_TEACHERTXID, "服务器返回上课平台教师腾讯账号为空");
    }

    public static void checkPdfUtl(String userId, String param) {
        checkAndPostEmptyData(userId, param, EMPTY_DATA_PDFURL, "服务器返回上课平台PDF链接为空");
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a non-empty value returns at once and
     * nothing is logged or posted. For example, checkRoomId(uid, "") logs a line and posts code
     * "3002" with the room-number message.
     */
    public static void checkAndPostEmptyData(String userId, String data, String errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(data)) return;
        LogUtil.d(TAG, "checkAndPostEmptyData  data is empty:" + errorMsg);
        post(userId, errorCode, errorMsg);
    }

    public static void postInvalidDrawLineColor(String userId, String colorValue) {
        // The offending colour value is put into the message exactly as received.
        post(userId, INVALID_DATA_DRAWLINE, "上课平台对方发送画线消息的线条颜色值不合法：" + colorValue);
    }
}
