/*
 * Takes raw JSON from every channel. On the caller's thread it drops empty, unparsable, self-sent
 * and repeated messages, then posts the rest to the main thread. There, dispatch parses the
 * message again into its specific class and posts the matching event. Enter, join and exit
 * messages also update ClassMemberInfoManager, and whiteboard messages are queued on a page of
 * WhiteboardManager's current whiteboard instead of being posted. The uuid memory and the static
 * main-thread handler are shared state; reset clears both.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.entity.EventClassMaterialType;
import com.vellerel.landiclassplatform.event.EventAwardsMode;
import com.vellerel.landiclassplatform.event.EventChangeRtc;
import com.vellerel.landiclassplatform.event.EventClassCancel;
import com.vellerel.landiclassplatform.event.EventClassMode;
import com.vellerel.landiclassplatform.event.EventClassTeacherZoom;
import com.vellerel.landiclassplatform.event.EventEnterClass;
import com.vellerel.landiclassplatform.event.EventExitClass;
import com.vellerel.landiclassplatform.event.EventForceExitClass;
import com.vellerel.landiclassplatform.event.EventFunctionControl;
import com.vellerel.landiclassplatform.event.EventHighLightPerson;
import com.vellerel.landiclassplatform.event.EventIncentiveMeasures;
import com.vellerel.landiclassplatform.event.EventJoinChannel;
import com.vellerel.landiclassplatform.event.EventMessageRev;
import com.vellerel.landiclassplatform.event.EventMsgSendToH5;
import com.vellerel.landiclassplatform.event.EventMuteVideo;
import com.vellerel.landiclassplatform.event.EventNewClassMessage;
import com.vellerel.landiclassplatform.event.EventRefreshApp;
import com.vellerel.landiclassplatform.event.EventResponseTeacherInClass;
import com.vellerel.landiclassplatform.event.EventSendSysMsg;
import com.vellerel.landiclassplatform.event.EventTurnPage;
import com.vellerel.landiclassplatform.event.EventVerifyInClass;
import com.vellerel.landiclassplatform.event.EventVideoOpration;
import com.vellerel.landiclassplatform.message.MsgAwardsMode;
import com.vellerel.landiclassplatform.message.MsgChangeRtc;
import com.vellerel.landiclassplatform.message.MsgChatText;
import com.vellerel.landiclassplatform.message.MsgClassCancel;
import com.vellerel.landiclassplatform.message.MsgClassMaterialType;
import com.vellerel.landiclassplatform.message.MsgClassMode;
import com.vellerel.landiclassplatform.message.MsgClassTeacherZoom;
import com.vellerel.landiclassplatform.message.MsgEnterClass;
import com.vellerel.landiclassplatform.message.MsgExitClass;
import com.vellerel.landiclassplatform.message.MsgForceExitClass;
import com.vellerel.landiclassplatform.message.MsgFunctionControl;
import com.vellerel.landiclassplatform.message.MsgHead;
import com.vellerel.landiclassplatform.message.MsgHighLightPerson;
import com.vellerel.landiclassplatform.message.MsgIncentiveMeasures;
import com.vellerel.landiclassplatform.message.MsgJoinChannel;
import com.vellerel.landiclassplatform.message.MsgMuteVideo;
import com.vellerel.landiclassplatform.message.MsgNewChatMessage;
import com.vellerel.landiclassplatform.message.MsgRefreshApp;
import com.vellerel.landiclassplatform.message.MsgResponseTeacherInClass;
import com.vellerel.landiclassplatform.message.MsgSendSysMsg;
import com.vellerel.landiclassplatform.message.MsgTurnPage;
import com.vellerel.landiclassplatform.message.MsgVerifyInClass;
import com.vellerel.landiclassplatform.message.MsgVideoOperation;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawText;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawUndo;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawline;
import com.vellerel.landiclassplatform.message.MsgWhiteboardErasure;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Description : 课堂消息分发
 * MsgManager hands every class message it receives here, whatever channel it came on. The JSON is
 * read into the Msg* class of its MsgHead type and posted on EventBus as the matching Event*;
 * whiteboard messages go into the action channel of their page. Everything is dispatched on the
 * main thread, because the subscribers (TeachingActivity, AwardsActivity...) update views in
 * onEvent.
 */
public class DealMsgManager {
    private static final String TAG = "DealMsgManager";
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile DealMsgManager instance;
    /**
     * 最多记住的消息 uuid 个数. MsgManager sends each message on every channel (MQTT, RTM,
     * Tencent IM), so the same uuid can arrive more than once.
     */
    private static final int MAX_DEALT_UUID = 200;
    /**
     * Main-thread handler all dispatching is posted to. TeachingActivity drops what is still
     * pending when it leaves the class (removeCallbacksAndMessages(null)).
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Gson serves both the caller's thread in dealMsg and the main thread in dispatch; Gson
     * instances may be shared across threads.
     */
    private final Gson mGson = new Gson();
    /**
     * Insertion order lets isDealt evict the oldest uuid first. The set is locked on itself
     * because dealMsg is called from several channel threads.
     */
    private final LinkedHashSet<String> mDealtUuidSet = new LinkedHashSet<>();

    private DealMsgManager() {
    }

    public static DealMsgManager getInstance() {
        if (instance == null) {
            synchronized (DealMsgManager.class) {
                if (instance == null) {
                    instance = new DealMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * 处理收到的消息
     *
     * @param type      收到消息的通道 (MsgManager.TYPE_MQTT, TYPE_TRTC_IM...)
     * @param msg       消息内容 (JSON)
     * @param teacherId 当前课堂的老师id
     * @param otherId   另一个学生的id, 1v1时为空
     */
    public void dealMsg(int type, final String msg, final String teacherId, final String otherId) {
        // Checked before parsing so an empty body is logged by channel rather than as a parse
        // error.
        if (TextUtils.isEmpty(msg)) {
            LogUtil.e(TAG, "className:DealMsgManager methodName:dealMsg msg is empty\tchannel:" + type);
            return;
        }
        final MsgHead msgHead;
        try {
            // Only the head is read here, for type, sender and uuid. The full message class is
            // parsed later in dispatch on the main thread.
            msgHead = mGson.fromJson(msg, MsgHead.class);
        } catch (Exception e) {
            LogUtil.e(TAG, "className:DealMsgManager methodName:dealMsg parse error\tchannel:" + type + "\tmsg:" + msg
                    + LogUtil.getStackTraceString(e));
            return;
        }
        // Gson returns null rather than throwing for a JSON literal null.
        if (msgHead == null) {
            LogUtil.e(TAG, "className:DealMsgManager methodName:dealMsg msgHead is null\tchannel:" + type);
            return;
        }
        // The class channel echoes what this student sent. Those messages were already applied
        // locally when sent (an undo or erase would otherwise run twice).
        if (!TextUtils.isEmpty(msgHead.sender) && msgHead.sender.equals(UserProfileManger.getInstance().getId())) {
            LogUtil.d(TAG, "className:DealMsgManager methodName:dealMsg own message\tmsgType:" + msgHead.type);
            return;
        }
        // Runs after the own-message check, so this student's echoes never take uuid slots. The
        // uuid is recorded before dispatch, so a copy arriving on another channel is dropped even
        // if dispatching the first copy fails.
        if (isDealt(msgHead.uuid)) {
            LogUtil.d(TAG, "className:DealMsgManager methodName:dealMsg repeated\tchannel:" + type + "\tuuid:" + msgHead.uuid);
            return;
        }
        LogUtil.i(TAG, "className:DealMsgManager methodName:dealMsg\tchannel:" + type + "\tmsgType:" + msgHead.type
                + "\tsender:" + msgHead.sender);
        // Main-looper runnables run in the order they were posted, so messages are dispatched in
        // the order dealMsg accepted them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body that fails its specific parse is logged here instead of crashing the
                    // main thread. Its uuid stays recorded, so a later copy is not retried.
                    dispatch(msgHead.type, msg, teacherId, otherId);
                } catch (Exception e) {
                    LogUtil.e(TAG, "className:DealMsgManager methodName:dispatch\tmsgType:" + msgHead.type + "\tmsg:" + msg
                            + LogUtil.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * A message without uuid is never taken for a repeat. The oldest uuid is forgotten once
     * MAX_DEALT_UUID are kept.
     */
    private boolean isDealt(String uuid) {
        // Example of eviction: with 200 uuids kept, adding a 201st removes the first one added, so
        // that first uuid would be accepted again if it arrived afterwards.
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        synchronized (mDealtUuidSet) {
            // add returns false when the uuid is already present, which marks a repeat.
            if (!mDealtUuidSet.add(uuid)) {
                return true;
            }
            if (mDealtUuidSet.size() > MAX_DEALT_UUID) {
                Iterator<String> iterator = mDealtUuidSet.iterator();
                iterator.next();
                iterator.remove();
            }
            return false;
        }
    }

    /**
     * msgType comes from the already parsed head. Each case parses the whole JSON into its own
     * class, and a null field in it surfaces as an exception caught in dealMsg.
     */
    private void dispatch(int msgType, String msg, String teacherId, String otherId) {
        EventBus eventBus = EventBus.getDefault();
        switch (msgType) {
            //聊天
            case MsgHead.TYPE_MESSAGE_REV:
                eventBus.post(new EventMessageRev(mGson.fromJson(msg, MsgChatText.class)));
                break;
            case MsgHead.TYPE_NEW_CLASS_MESSAGE:
                eventBus.post(new EventNewClassMessage(mGson.fromJson(msg, MsgNewChatMessage.class)));
                break;
            //进入/退出教室
            case MsgHead.TYPE_ENTER_CLASS: {
                MsgEnterClass msgEnterClass = mGson.fromJson(msg, MsgEnterClass.class);
                // The member is recorded before the event is posted, so subscribers reading
                // ClassMemberInfoManager already see the sender.
                addMember(msgEnterClass.sender, teacherId, otherId);
                eventBus.post(new EventEnterClass(msgEnterClass));
                break;
            }
            case MsgHead.TYPE_JOIN_CHANNEL: {
                MsgJoinChannel msgJoinChannel = mGson.fromJson(msg, MsgJoinChannel.class);
                addMember(msgJoinChannel.sender, teacherId, otherId);
                eventBus.post(new EventJoinChannel(msgJoinChannel));
                break;
            }
            case MsgHead.TYPE_EXIT_CLASS: {
                MsgExitClass msgExitClass = mGson.fromJson(msg, MsgExitClass.class);
                // Unlike addMember, removal does not check against the teacher and other ids; any
                // non-empty sender is removed.
                if (!TextUtils.isEmpty(msgExitClass.sender)) {
                    ClassMemberInfoManager.getInstance().removeId(msgExitClass.sender);
                }
                eventBus.post(new EventExitClass(msgExitClass));
                break;
            }
            case MsgHead.TYPE_FORCE_EXIT_CLASS:
                eventBus.post(new EventForceExitClass(mGson.fromJson(msg, MsgForceExitClass.class)));
                break;
            case MsgHead.TYPE_VERIFY_IN_CLASS:
                eventBus.post(new EventVerifyInClass(mGson.fromJson(msg, MsgVerifyInClass.class)));
                break;
            //老师的课堂控制
            case MsgHead.TYPE_FUNCTION_CONTROL:
                eventBus.post(new EventFunctionControl(mGson.fromJson(msg, MsgFunctionControl.class)));
                break;
            case MsgHead.TYPE_INCENTIVE_MEASURES:
                eventBus.post(new EventIncentiveMeasures(mGson.fromJson(msg, MsgIncentiveMeasures.class)));
                break;
            case MsgHead.TYPE_HIGH_LIGHT_PERSON:
                eventBus.post(new EventHighLightPerson(mGson.fromJson(msg, MsgHighLightPerson.class)));
                break;
            case MsgHead.TYPE_AWARDS_MODE:
                eventBus.post(new EventAwardsMode(mGson.fromJson(msg, MsgAwardsMode.class)));
                break;
            case MsgHead.TYPE_CLASS_MODE:
                eventBus.post(new EventClassMode(mGson.fromJson(msg, MsgClassMode.class)));
                break;
            case MsgHead.TYPE_CLASS_ZOOM_IN_OUT:
                eventBus.post(new EventClassTeacherZoom(mGson.fromJson(msg, MsgClassTeacherZoom.class)));
                break;
            case MsgHead.TYPE_VIDEO_OPERATION: {
                EventVideoOpration eventVideoOpration = new EventVideoOpration();
                eventVideoOpration.msg = mGson.fromJson(msg, MsgVideoOperation.class);
                eventBus.post(eventVideoOpration);
                break;
            }
            case MsgHead.TYPE_CHANGE_RTC:
                eventBus.post(new EventChangeRtc(mGson.fromJson(msg, MsgChangeRtc.class)));
                break;
            case MsgHead.TYPE_MUTE_VIDEO:
                eventBus.post(new EventMuteVideo(mGson.fromJson(msg, MsgMuteVideo.class)));
                break;
            case MsgHead.TYPE_CLASS_MATERIAL_TYPE:
                eventBus.post(new EventClassMaterialType(mGson.fromJson(msg, MsgClassMaterialType.class)));
                break;
            //系统通知
            case MsgHead.TYPE_SEND_SYS_MSG:
                eventBus.post(new EventSendSysMsg(mGson.fromJson(msg, MsgSendSysMsg.class)));
                break;
            case MsgHead.TYPE_REFRESH_APP:
                eventBus.post(new EventRefreshApp(mGson.fromJson(msg, MsgRefreshApp.class)));
                break;
            case MsgHead.TYPE_CLASS_CANCEL_PROTOCOL:
                eventBus.post(new EventClassCancel(mGson.fromJson(msg, MsgClassCancel.class)));
                break;
            case MsgHead.TYPE_RESPONSE_TEACHER_IN_CLASS:
                eventBus.post(new EventResponseTeacherInClass(mGson.fromJson(msg, MsgResponseTeacherInClass.class)));
                break;
            //翻页: 消息里的页码从1开始, EventTurnPage 从0开始
            case MsgHead.TYPE_WHITEBOARD_TURN_PAGE: {
                MsgTurnPage msgTurnPage = mGson.fromJson(msg, MsgTurnPage.class);
                // Example: toPage 3 posts EventTurnPage(2). Missing data or a toPage of 0 or less
                // posts no turn event, but the message is still forwarded to H5 below.
                if (msgTurnPage.data != null && msgTurnPage.data.toPage > 0) {
                    eventBus.post(new EventTurnPage(msgTurnPage.data.toPage - 1));
                }
                // H5 material turns its own page; WebViewExecutor forwards it only while the
                // material is H5.
                eventBus.post(new EventMsgSendToH5(msg));
                break;
            }
            case MsgHead.TYPE_H5_EVENT_ANIMATION_CLASS:
                eventBus.post(new EventMsgSendToH5(msg));
                break;
            //白板
            case MsgHead.TYPE_WHITEBOARD_DRAW_LINE: {
                MsgWhiteboardDrawline drawline = mGson.fromJson(msg, MsgWhiteboardDrawline.class);
                // objectdetail is a JSON string nested inside the message and is parsed a second
                // time below.
                if (drawline.data == null || TextUtils.isEmpty(drawline.data.objectdetail)) {
                    LogUtil.e(TAG, "className:DealMsgManager methodName:dispatch draw line without objectdetail");
                    break;
                }
                MsgWhiteboardDrawline.ObjectDetail objectDetail =
                        mGson.fromJson(drawline.data.objectdetail, MsgWhiteboardDrawline.ObjectDetail.class);
                if (objectDetail == null || objectDetail.element == null || objectDetail.element.ptArray == null
                        || objectDetail.element.ptArray.length == 0) {
                    LogUtil.e(TAG, "className:DealMsgManager methodName:dispatch draw line without points");
                    break;
                }
                // The page comes from the element inside objectdetail, not from the outer data.
                addToWhiteboard(objectDetail.element.page, drawline);
                break;
            }
            case MsgHead.TYPE_WHITEBOARD_TEXT: {
                MsgWhiteboardDrawText drawText = mGson.fromJson(msg, MsgWhiteboardDrawText.class);
                if (drawText.data == null) {
                    break;
                }
                // Text uses data.page, while erasure and undo below use data.toPage; all are
                // 1-based and checked in addToWhiteboard.
                addToWhiteboard(drawText.data.page, drawText);
                break;
            }
            case MsgHead.TYPE_WHITEBOARD_ERASURE: {
                MsgWhiteboardErasure erasure = mGson.fromJson(msg, MsgWhiteboardErasure.class);
                if (erasure.data == null) {
                    break;
                }
                addToWhiteboard(erasure.data.toPage, erasure);
                break;
            }
            case MsgHead.TYPE_WHITEBOARD_DRAW_UNDO: {
                MsgWhiteboardDrawUndo undo = mGson.fromJson(msg, MsgWhiteboardDrawUndo.class);
                if (undo.data == null) {
                    break;
                }
                addToWhiteboard(undo.data.toPage, undo);
                break;
            }
            default:
                // Heartbeats, help desk, teacher-in-class and RTC-change results are sent by
                // clients for the server; the student has nothing to do with them.
                LogUtil.d(TAG, "className:DealMsgManager methodName:dispatch not dealt\tmsgType:" + msgType);
                break;
        }
    }

    /**
     * Only the teacher and the other student of this class are room members.
     */
    private void addMember(String sender, String teacherId, String otherId) {
        if (TextUtils.isEmpty(sender)) {
            return;
        }
        // A sender that is neither the teacher nor the other student is not added, but the enter
        // or join event is still posted.
        if (sender.equals(teacherId) || sender.equals(otherId)) {
            ClassMemberInfoManager.getInstance().addId(sender);
        }
    }

    /**
     * Queues the message on the action channel of its page in the current whiteboard (PDF or H5);
     * the page's DrawLineView applies it on its next draw.
     *
     * @param page 消息中的页码, 从1开始
     */
    private void addToWhiteboard(int page, MsgHead msgHead) {
        // ActionChannel compares the sender with the teacher and other ids when drawing.
        if (TextUtils.isEmpty(msgHead.sender) || page < 1) {
            LogUtil.e(TAG, "className:DealMsgManager methodName:addToWhiteboard\tpage:" + page + "\tsender:" + msgHead.sender);
            return;
        }
        // Converts the 1-based page to the 0-based action index; for example, page 1 goes to
        // action 0.
        WhiteboardManager.getInstance().getCurrentWhiteboard().getPageAction(page - 1).addCashMsg(msgHead);
    }

    /**
     * 重置: forgets the messages already dealt and drops what is still waiting to be dispatched.
     */
    public void reset() {
        LogUtil.i(TAG, "className:DealMsgManager methodName:reset");
        // Once cleared, a uuid seen before is dealt again, for example when the same message is
        // resent after re-entering a class.
        synchronized (mDealtUuidSet) {
            mDealtUuidSet.clear();
        }
        // Removes every pending callback and message on the shared static handler, not only those
        // posted by dealMsg.
        mHandler.removeCallbacksAndMessages(null);
    }
}
