/*
 * Replays the recorded classroom actions for a given second of playback. The constructor takes the
 * per-second action lists and the courseware-change map from PlaybackDataManager and builds a
 * table from action type codes to PlaybackAction handlers. drawProgress handles one second: it
 * first posts a material-change event if that second has one. It then sends each action of that
 * second as JSON to the H5 side and passes it to the handler registered for its type. Types
 * without a handler are logged and skipped.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.event.EventMsgSendToH5;
import com.vellerel.landiclassplatform.event.EventPlaybackMaterialChange;
import com.vellerel.landiclassplatform.interfaces.playback.action.H5AnimationEventAction;
import com.vellerel.landiclassplatform.interfaces.playback.action.PlaybackAction;
import com.vellerel.landiclassplatform.interfaces.playback.action.TextbookTurnPageAction;
import com.vellerel.landiclassplatform.interfaces.playback.action.VideoOperateAction;
import com.vellerel.landiclassplatform.interfaces.playback.action.WhiteDrawLineAction;
import com.vellerel.landiclassplatform.interfaces.playback.action.WhiteDrawTextAction;
import com.vellerel.landiclassplatform.interfaces.playback.action.WhiteDrawUndoAction;
import com.vellerel.landiclassplatform.interfaces.playback.action.WhiteEraserAction;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 此类根据消息类型分发画线数据，
 */
public class DrawManager {

    private static final String TAG = "DrawManager";

    private static final String TAG_TYPE = TAG+"_TAG";


    private final PlaybackDataManager mDataManager;
    private final Gson mGson;
    /**
     * Keyed by second as Long; each value holds every action recorded in that second.
     */
    private final ArrayMap<Long, List<PlaybackDetailEntity.ActionBean>> mActionMap;
    /**
     * Maps a second to the change type that is posted when playback reaches it.
     */
    private final Map<Long, String> mCourseWareChangeMap;
    /**
     * One handler object per code, reused for every action of that type, so each call must set the
     * content before dealing.
     */
    private  ArrayMap<Integer, PlaybackAction> mTypeMap;
    public DrawManager(){
        // Both maps are fetched before initTypeMap, and the final fields are never reassigned, so
        // later changes seen through getActionMap are not picked up.
        mDataManager = PlaybackDataManager.getInstance();
        mActionMap = mDataManager.getActionMap();
        mCourseWareChangeMap = mDataManager.getCourseWareChangeMap();
        mGson = new Gson();
        initTypeMap();
    }

    /**
     * 消息类型需要对应的存有具体动作ac
     */
    private void initTypeMap() {
        LogUtil.d(TAG,"initTypeMap");
        mTypeMap = new ArrayMap<>();
        WhiteDrawLineAction drawLineAction = new WhiteDrawLineAction();
        // Codes 300 and 305 share this one instance, so both are handled by the same action
        // object.
        mTypeMap.put(300,drawLineAction);
        //用户自定义铅笔
        mTypeMap.put(305,drawLineAction);
        mTypeMap.put(301, new TextbookTurnPageAction());
        mTypeMap.put(303, new WhiteEraserAction());
        mTypeMap.put(306, new WhiteDrawUndoAction());
        //操作视频暂停播放
        //操作视频停止播放
        //重新播放视频
        mTypeMap.put(501,new VideoOperateAction());
        mTypeMap.put(304, new WhiteDrawTextAction());

        /**
         * 动画组件，通知动画显示，需要增加该action
         */
        mTypeMap.put(702,new H5AnimationEventAction());


    }


    /**
     * 根据时间找到map中已经安顺序分好的数据{@link #mActionMap}的 action list
     * @param progress 第几秒
     */
    public void drawProgress(Integer progress) {
        // Keys are Long, and an Integer key would never equal them in the lookup, so the second is
        // converted first. A null progress throws NullPointerException during unboxing. Example:
        // progress 12 becomes 12L and finds the list stored under 12L.
        Long mCursorSeconds = Long.valueOf(progress);
        // Runs before the actions, so a material switch for this second is posted before that
        // second's drawings.
        checkMaterialNumber(mCursorSeconds);
        getEachTimeActionBean(mCursorSeconds);
    }

    /**
     * 实现 切换h5的功能
     */
    private void checkMaterialNumber(Long mCursorSeconds){
        // Without H5 material, or with an empty or null change map, no change event is posted.
        if (mDataManager.isHasH5Material()){
            if (mCourseWareChangeMap!=null&&mCourseWareChangeMap.size()!=0){
                if (mCourseWareChangeMap.containsKey(mCursorSeconds)){
                    String changeType = mCourseWareChangeMap.get(mCursorSeconds);
                    LogUtil.i(TAG,"className:DrawManager methodName:checkMaterialNumber\tchangeType:"+changeType);
                    // Posted at most once per call, because the map holds one change type per
                    // second.
                    EventBus.getDefault().post(new EventPlaybackMaterialChange(false,changeType));
                }
            }
        }
    }

    /**
     * 找到第几秒的数据
     * @param mCursorSeconds
     */
    private void getEachTimeActionBean(Long mCursorSeconds) {
        if (null==mActionMap){
            LogUtil.v(TAG,"mActionMap == null this second did not have any operation");
            return;
        }
        // A second with no recorded actions has no entry, and nothing is done for it.
        List<PlaybackDetailEntity.ActionBean> actionList = mActionMap.get(mCursorSeconds);
        if (actionList==null){
            return;
        }
        // Actions run in list order, so a later undo or eraser acts on strokes drawn earlier in
        // the same second.
        for (PlaybackDetailEntity.ActionBean actionBean : actionList) {
            PlaybackDetailEntity.ActionContentBean actionContent = actionBean.action_content;
            // A bean without content is skipped, and the remaining actions of that second still
            // run.
            if (null==actionContent){
                LogUtil.e(TAG,"actionContent == null");
                continue;
            }
            dealType(actionContent.type,actionContent);
        }
    }

    /**
     * 处理不同消息类型的action
     * @param type
     * @param actionContent
     */
    private void dealType(int type, PlaybackDetailEntity.ActionContentBean actionContent) {
        LogUtil.d(TAG_TYPE,"type:"+type);
        if (mTypeMap==null){
            return;
        }
        // An unknown code returns before the H5 message is built, so the H5 side never sees
        // actions that have no local handler.
        PlaybackAction playbackAction = mTypeMap.get(type);
        if (playbackAction==null){
            LogUtil.e(TAG,"playbackAction==null action is not exist please check type");
            return;
        }
        /**
         * 发送到h5展示
         */
        EventMsgSendToH5 msg = new EventMsgSendToH5(mGson.toJson(actionContent));
        EventBus.getDefault().post(msg);
        // Must come right before deal because the handler instance is shared across calls.
        playbackAction.setActionContent(actionContent);
        playbackAction.deal();
    }
}
