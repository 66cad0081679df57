/*
 * Builds the JSON strings the classroom sends as messages. One process-wide instance gets the
 * class and teacher ids from init. Each builder fills one of the message classes and turns it into
 * JSON with Gson. It then re-parses that JSON into a JSONObject, lets dealPublicObjectPart stamp
 * the shared header fields, and writes its own numeric type code last. Every builder returns an
 * empty string if the Gson output cannot be parsed. Time-stamped messages get their time from
 * timestampVerify, which shifts the device clock by the offset kept in UserProfileManger.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.message.MsgChatText;
import com.vellerel.landiclassplatform.message.MsgClassMaterialType;
import com.vellerel.landiclassplatform.message.MsgEnterClass;
import com.vellerel.landiclassplatform.message.MsgExitClass;
import com.vellerel.landiclassplatform.message.MsgH5AnimationEvent;
import com.vellerel.landiclassplatform.message.MsgHelpDesk;
import com.vellerel.landiclassplatform.message.MsgMqttHeartBeat;
import com.vellerel.landiclassplatform.message.MsgNewChatMessage;
import com.vellerel.landiclassplatform.message.MsgRtcChangedResult;
import com.vellerel.landiclassplatform.message.MsgTeacherEverInClass;
import com.vellerel.landiclassplatform.message.MsgTeacherInClass;
import com.vellerel.landiclassplatform.message.MsgVideoOperation;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawUndo;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawline;
import com.vellerel.landiclassplatform.message.MsgWhiteboardErasure;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance holding the ids that init stores. The builders read those ids on every call, so
 * a later init changes every message built after it.
 */
public class MsgFactory {
    private static final String TAG = "MsgFactory";
    private static MsgFactory instance;
    private String classId;
    /**
     * Shared Gson with default settings, so fields left null, such as the ids before init, are
     * left out of the JSON rather than written as null.
     */
    public Gson gson;
    /**
     * Application context, taken once in the constructor and used only to read the fixed reply
     * strings in studentSendClassMessage.
     */
    private final Context mAppContext;
    private String teacherId;
    private String otherId;

    private MsgFactory() {
        gson = new Gson();
        mAppContext = MyApplication.getInstance().getApplicationContext();
    }

    /**
     * Creates the instance on first call; the constructor needs MyApplication to be set up already
     * so it can reach its context.
     */
    public static MsgFactory getInstance() {
        if (instance == null) {
            instance = new MsgFactory();
        }
        return instance;
    }

    /**
     * Must run before the builders: until then classId and teacherId are null and are dropped from
     * every message.
     */
    public void init(String classId, String teacherId, String otherId) {
        this.classId = classId;
        this.teacherId = teacherId;
        this.otherId = otherId;
    }
    //文本消息
    public String textMsg(String content) {
        // Chat text carries the class id, the text and the user's nickname. Unlike the other
        // builders it puts no type, so the top-level type is whatever Gson wrote from MsgChatText.
        MsgChatText msgChatText = new MsgChatText();
        msgChatText.data.classid = classId;
        msgChatText.data.content = content;
        msgChatText.data.nickname = UserProfileManger.getInstance().getNickname();
        // If the JSONObject constructor throws, this stays null and an empty string is returned.
        // If a later put throws, the partly filled object is still returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgChatText));
            dealPublicObjectPart(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    //进入教室
    public String enterClassMsg() {
        // Announces this client's source, version and capability flags to the class.
        MsgEnterClass msgEnterClass = new MsgEnterClass();
        msgEnterClass.data.classid = classId;
        msgEnterClass.data.source = MyApplication.getInstance().getSource();
        msgEnterClass.data.clientVersion = "1.6.9.5";
        msgEnterClass.data.video_local_play_capability = 1;
        msgEnterClass.data.award_version = 3;
        msgEnterClass.data.supportAnimation = 1;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgEnterClass));
            dealPublicObjectPart(jsonObject);
            // Put after dealPublicObjectPart so it replaces any top-level type that Gson wrote
            // from the message object.
            jsonObject.put("type", 103);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    //退出教室
    public String exitClassMsg() {
        // Same fields as the enter message without award_version and supportAnimation, sent with
        // type 104.
        MsgExitClass msgExitClass = new MsgExitClass();
        msgExitClass.data.classid = classId;
        msgExitClass.data.source = MyApplication.getInstance().getSource();
        msgExitClass.data.clientVersion = "1.6.9.5";
        msgExitClass.data.video_local_play_capability = 1;
        JSONObject objectGson = null;
        try {
            objectGson = new JSONObject(gson.toJson(msgExitClass));
            dealPublicObjectPart(objectGson);
            objectGson.put("type", 104);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectGson != null ? objectGson.toString() : "";
    }

    //心跳包
    public String heartBeatMsg() {
        // Carries the user's id and an aligned timestamp. UserProfileManger must hold a user bean,
        // because its id is read with no null check. MsgManager.sendHeartBeat sends this over MQTT
        // only.
        MsgMqttHeartBeat msgHeartBeat = new MsgMqttHeartBeat();
        msgHeartBeat.data.class_id = classId;
        msgHeartBeat.data.source = MyApplication.getInstance().getSource();
        msgHeartBeat.data.timestamp = timestampVerify();
        msgHeartBeat.data.user_id = UserProfileManger.getInstance().getUserBean().id;
        JSONObject objectGson = null;
        try {
            objectGson = new JSONObject(gson.toJson(msgHeartBeat));
            dealPublicObjectPart(objectGson);
            objectGson.put("type", 630);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectGson != null ? objectGson.toString() : "";
    }
    /**
     * Addresses a chat line to the teacher with type 3. With isClick true, both text arguments are
     * ignored, the fixed OK strings from resources are sent and need_reply is "0". With isClick
     * false, the given texts go out and need_reply is "1".
     */
    public String studentSendClassMessage(String message_cn, String message_en, boolean isClick) {
        MsgNewChatMessage msgNewChatMessage = new MsgNewChatMessage();
        msgNewChatMessage.data.class_id = classId;
        msgNewChatMessage.data.need_reply = isClick ? "0" : "1";
        msgNewChatMessage.data.to_user = teacherId;
        msgNewChatMessage.data.content_cn = isClick ? mAppContext.getString(R.string.string_ok_cn) : message_cn;
        msgNewChatMessage.data.content_en = isClick ? mAppContext.getString(R.string.string_ok_en) : message_en;
        JSONObject object = null;
        try {
            object = new JSONObject(gson.toJson(msgNewChatMessage));
            dealPublicObjectPart(object);
            object.put("type", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object != null ? object.toString() : "";
    }

    //老师在课中消息
    public String teacherInClassMsg() {
        // Reports the teacher id from init with an aligned timestamp, under type 632.
        MsgTeacherInClass msgTeacherInClass = new MsgTeacherInClass();
        msgTeacherInClass.data.class_id = classId;
        msgTeacherInClass.data.timestamp = timestampVerify();
        msgTeacherInClass.data.teacher_id = teacherId;
        JSONObject object = null;
        try {
            object = new JSONObject(gson.toJson(msgTeacherInClass));
            dealPublicObjectPart(object);
            object.put("type", 632);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object != null ? object.toString() : "";
    }

    //老师曾在课中消息
    public String teacherEverInClassMsg(String beginTime) {
        // Like teacherInClassMsg, but sends the caller's beginTime as given instead of the current
        // time, with type 633. It is the only builder that also logs a parse failure through
        // LogUtil.
        MsgTeacherEverInClass msgTeacherEverInClass = new MsgTeacherEverInClass();
        msgTeacherEverInClass.data.class_id = classId;
        msgTeacherEverInClass.data.begin_time = beginTime;
        msgTeacherEverInClass.data.teacher_id = teacherId;
        JSONObject object = null;
        try {
            object = new JSONObject(gson.toJson(msgTeacherEverInClass));
            dealPublicObjectPart(object);
            object.put("type", 633);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG,"teacherEverInClassMsg\t"+LogUtil.getStackTraceString(e));
        }
        return object != null ? object.toString() : "";
    }

    //对齐时间
    @NonNull
    public static String timestampVerify() {
        // Device time in milliseconds plus the stored offset, as a decimal string: at 1000000 ms
        // with an offset of -250 it returns "999750". It is static, so it works without the
        // instance.
        return String.valueOf(System.currentTimeMillis() + UserProfileManger.getInstance().getTimeOffset());
    }


    //直线笔毛消息
    public String drawLineMsg(MsgWhiteboardDrawline msgWhiteboardDrawline) {
        // Writes classid and objecttype 1 into the caller's own object, so the passed object keeps
        // those values after the call; sent with type 300.
        msgWhiteboardDrawline.data.classid = classId;
        msgWhiteboardDrawline.data.objecttype = 1;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgWhiteboardDrawline));
            dealPublicObjectPart(jsonObject);
            jsonObject.put("type", 300);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    public String erasePageMsg(int currentPager) {
        MsgWhiteboardErasure msgWhiteboardErasure = new MsgWhiteboardErasure();
        msgWhiteboardErasure.data.classid = classId;
        // Sends one more than the index passed: currentPager 0 becomes toPage 1.
        msgWhiteboardErasure.data.toPage = currentPager + 1;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgWhiteboardErasure));
            dealPublicObjectPart(jsonObject);
            jsonObject.put("type", 303);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    public String undoDraw(int currentPager) {
        MsgWhiteboardDrawUndo msgDrawUndo = new MsgWhiteboardDrawUndo();
        msgDrawUndo.data.classid = classId;
        // Same page shift as erasePageMsg, sent with type 306.
        msgDrawUndo.data.toPage = currentPager + 1;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgDrawUndo));
            dealPublicObjectPart(jsonObject);
            jsonObject.put("type", 306);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    //视频准备就绪消息
    public String videoReadyMsg(MsgVideoOperation msgVideoOperation) {
        // Sets the inner data.type to 6 on the caller's object; this is separate from the
        // top-level type 501 put below.
        msgVideoOperation.data.type = 6;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgVideoOperation));
            dealPublicObjectPart(jsonObject);
            jsonObject.put("type", 501);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    /**
     * The tag and user lists are assigned by reference and serialized as they stand at this call.
     * The inner version is 1, while dealPublicObjectPart sets the top-level version to 2.
     */
    public String helpDeskMsg(String description, ArrayList<Integer> issueTags, ArrayList<MsgHelpDesk.UserBean> userBeans) {
        MsgHelpDesk msgHelpDesk = new MsgHelpDesk();
        msgHelpDesk.data.classid = classId;
        msgHelpDesk.data.description = description;
        msgHelpDesk.data.issueTags = issueTags;
        msgHelpDesk.data.version = 1;
        msgHelpDesk.data.users = userBeans;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgHelpDesk));
            dealPublicObjectPart(jsonObject);
            jsonObject.put("type", 610);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    //通用属性
    private void dealPublicObjectPart(JSONObject objectGson) {
        // Stamps the fields that every outgoing message shares: version 2, src 4, the sender's id,
        // a fresh random UUID on each call, and the playback capability flag. Callers put their
        // own type afterwards. A failure here is caught locally: it leaves the later fields unset,
        // and the caller still finishes.
        try {
            objectGson.put("version", 2);
            objectGson.put("src", 4);
            objectGson.put("sender", UserProfileManger.getInstance().getId());
            objectGson.put("uuid", UUID.randomUUID().toString());
            objectGson.put("video_local_play_capability", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the classId argument, not the one stored by init, and reports result 0 for the
     * confirmed SDK type, sent with type 683.
     */
    public String rtcChangedResult(String uuid, String classId, int confirmSdkType){
        MsgRtcChangedResult msgRtcChangedResult = new MsgRtcChangedResult();
        msgRtcChangedResult.data.class_id = classId;
        msgRtcChangedResult.data.uuid = uuid;
        msgRtcChangedResult.data.sdk_type = confirmSdkType;
        msgRtcChangedResult.data.result = 0;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgRtcChangedResult));
            dealPublicObjectPart(jsonObject);
            jsonObject.put("type", 683);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }

    public String h5AnimationEvent(String event) {
        // Passes the event string through as data.data, together with the class id, under type
        // 702.
        MsgH5AnimationEvent msgH5AnimationEvent = new MsgH5AnimationEvent();
        msgH5AnimationEvent.data.data = event;
        msgH5AnimationEvent.data.classid = classId;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgH5AnimationEvent));
            dealPublicObjectPart(jsonObject);
            jsonObject.put("type", 702);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }
    public String classMaterialType(String type) {
        // The material type string goes into data.type; the top-level type is then set to 685.
        MsgClassMaterialType msgClassMaterialType = new MsgClassMaterialType();
        msgClassMaterialType.data.type = type;
        msgClassMaterialType.data.classid = classId;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(msgClassMaterialType));
            dealPublicObjectPart(jsonObject);
            jsonObject.put("type", 685);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject != null ? jsonObject.toString() : "";
    }
}
