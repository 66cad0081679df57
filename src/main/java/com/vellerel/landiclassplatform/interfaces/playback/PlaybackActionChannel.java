/*
 * Buffers whiteboard playback messages along with their sender ids and replays them onto a
 * DrawLineView. addCashMsg appends a message and its id to two parallel lists. pushCash walks
 * those lists, sets the current sender for each message and dispatches by type: strokes, undo,
 * erase and text. Strokes, undo and erase change the teacher, other, own or total action lists
 * inherited from ActionChannel according to who sent them, while text always goes to the teacher
 * and total lists. pushCash empties the buffer afterwards unless the view has no concrete width
 * yet.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import android.graphics.Point;

import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.event.EventUpdate;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;
import com.vellerel.landiclassplatform.widgets.whiteboard.action.ActionChannel;
import com.vellerel.landiclassplatform.widgets.whiteboard.action.CurveAction;
import com.vellerel.landiclassplatform.widgets.whiteboard.action.TextAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理画线逻辑：将一个个消息作为画线的一笔并将画线动作提交给{@link DrawLineView}
 */
public class PlaybackActionChannel extends ActionChannel {
    private static final String TAG = "PlaybackActionChannel";
    /**
     * Set by addCashMsg and, for each buffered message, by pushCash to that message's sender.
     */
    private String mCurrentId = "";

    /**
     * Returns the live buffer, so callers see messages added later and lose them after the next
     * pushCash.
     */
    public List<PlaybackDetailEntity.ActionContentBean> getMsgList() {
        return mMsgList;
    }

    @Override
    public void pushCash(DrawLineView drawLineView) {
        //画板宽度无效时不画
        if (drawLineView.getLayoutParams().width < 0) {
            return;
        }

        // Each buffered message is applied once and then leaves the buffer, as in ActionChannel.
        int msgIndex = 0;
        for (PlaybackDetailEntity.ActionContentBean actionContent : mMsgList) {
            // If the id list is shorter, the message keeps the previous sender id instead of
            // throwing.
            if (msgIndex < mIdList.size()) {
                this.mCurrentId = mIdList.get(msgIndex);
            }
            msgIndex++;
            int type = actionContent.type;
            // Only these four codes draw anything here. Any other type is skipped and still
            // removed by the clear below.
            switch (type) {
                case 300:
                    pushDrawLine(drawLineView, actionContent);
                    break;

                case 306:
                    pushDrawUndo(actionContent);
                    break;

                case 303:
                    pushErase(actionContent);
                    break;

                case 304:
                    pushDrawText(drawLineView, actionContent);
                    break;

                default:
                    break;
            }
        }
        // Both lists are cleared together, so their indexes stay paired for the next batch.
        mMsgList.clear();
        mIdList.clear();
    }


    /**
     * Turns one stroke message into one CurveAction for the current sender and feeds every point
     * to it. If the sender is none of teacher, other or self, nothing is created.
     */
    protected void pushDrawLine(DrawLineView drawLineView, PlaybackDetailEntity.ActionContentBean actionContent) {
        if (detectNull(actionContent)) {
            return;
        }

        PlaybackDetailEntity.ElementBean element = actionContent.data.objectdetail.element;
        // A stroke with no points returns before any action is created, so no empty action is
        // added.
        List<Integer> points = element.ptArray;
        if (points == null || points.size() == 0) {
            return;
        }

        // One Point is reused for every coordinate, and calPoint receives it before x and y are
        // read.
        Point point = new Point();

        // Read once per stroke and compared after teacherId and otherId, so a sender matching
        // several ids is treated as the first match.
        String myId = UserProfileManger.getInstance().getId();



        for (int index = 0; index < points.size(); index++) {
            // 高16位为y，低16位为x
            point.y = (short) (points.get(index) >> 16);
            point.x = (short) (points.get(index).intValue());
            drawLineView.calPoint(point);

            // The first point opens a new action, and the teacher's action also gets isFill and an
            // extra true flag. Each new action goes into its sender's list and the total list.
            if (index == 0) {
                int color = drawLineView.numToColor(element.color);

                if (this.mCurrentId.equals(teacherId)) {
                    teacherThisAction = new CurveAction(point.x, point.y, color, 6, element.isFill, true);
                    teacherActionList.add(teacherThisAction);
                    totalActionList.add(teacherThisAction);

                } else if (this.mCurrentId.equals(otherId)) {
                    otherThisAction = new CurveAction(point.x, point.y, color, 6);
                    otherActionList.add(otherThisAction);
                    totalActionList.add(otherThisAction);

                } else if (this.mCurrentId.equals(myId)) {
                    myThisAction = new CurveAction(point.x, point.y, color, 6);
                    myActionList.add(myThisAction);
                    totalActionList.add(myThisAction);

                }

            }

            // Both branches pass the point to the current sender's action, so every point,
            // including the first, goes through onMove.
            if (index == points.size() - 1) {
                if (this.mCurrentId.equals(teacherId)) {
                    teacherThisAction.onMove(point.x, point.y);

                } else if (this.mCurrentId.equals(otherId)) {
                    otherThisAction.onMove(point.x, point.y);

                } else if (this.mCurrentId.equals(myId)) {
                    myThisAction.onMove(point.x, point.y);

                }

            } else {
                if (this.mCurrentId.equals(teacherId)) {
                    teacherThisAction.onMove(point.x, point.y);

                } else if (this.mCurrentId.equals(otherId)) {
                    otherThisAction.onMove(point.x, point.y);

                } else if (this.mCurrentId.equals(myId)) {
                    myThisAction.onMove(point.x, point.y);

                }
            }

        }
    }

    /**
     * @param actionBean {@link PlaybackDetailEntity.ActionContentBean}
     * @return 数据或其中某层为空返回true，否则返回false
     */
    private boolean detectNull(PlaybackDetailEntity.ActionContentBean actionBean) {
        // Checks each level in the order it is dereferenced, so element can be read without a
        // NullPointerException.
        if (actionBean != null && actionBean.data != null && actionBean.data.objectdetail != null && actionBean.data.objectdetail.element != null) {
            return false;
        }
        return true;
    }

    /**
     * 擦除逻辑
     */
    protected void pushErase(PlaybackDetailEntity.ActionContentBean actionContent) {
        // A null sender id, possible when addCashMsg was given one, makes erase do nothing.
        if (this.mCurrentId == null) {
            return;
        }
        // A teacher erase clears all actions, while the other user and self clear only their own.
        if (this.mCurrentId.equals(teacherId)) {
            clearAllAction();


        } else if (this.mCurrentId.equals(otherId)) {
            clearOtherAction();

        } else if (this.mCurrentId.equals(UserProfileManger.getInstance().getUserBean().id)) {
            clearMyAction();

        }

    }

    private void pushDrawUndo(PlaybackDetailEntity.ActionContentBean actionContent) {

        if (this.mCurrentId == null) {
            return;
        }
        // Undo removes the latest action from the sender's own list.
        if (this.mCurrentId.equals(teacherId)) {
            removeLastAction(teacherActionList);

        } else if (this.mCurrentId.equals(otherId)) {
            removeLastAction(otherActionList);

        } else if (this.mCurrentId.equals(UserProfileManger.getInstance().getId())) {
            removeLastAction(myActionList);
        }
    }

    /**
     * 添加文字画线逻辑
     *
     * @param drawLineView
     * @param actionContent
     */
    protected void pushDrawText(DrawLineView drawLineView, PlaybackDetailEntity.ActionContentBean actionContent) {
        PlaybackDetailEntity.DataBean data = actionContent.data;
        if (data == null) {
            LogUtil.e(TAG, "pushDrawText data==null");
            return;
        }
        int[] rect = data.rect;
        /**
         * rect内第一个值：高16位为y，低16位为x
         */
        if (rect == null || rect.length <= 1) {
            return;
        }
        int firstRect = rect[0];

        Point point = new Point();
        // Same packing as stroke points: the high 16 bits hold y and the low 16 bits hold x, each
        // sign-extended by the short cast.
        point.y = (short) (firstRect >> 16);
        point.x = (short) firstRect;
        drawLineView.calPoint(point);

        long hexColor = data.color;
        int color = drawLineView.numToColor(hexColor);

        // Text always counts as the teacher's action, whatever mCurrentId holds. Font size is
        // scaled to the view height in units of 1/10000: fontSize 500 on a 720-pixel-high view
        // gives 500*720/10000 = 36.
        teacherThisAction = new TextAction(point.x, point.y, color, 3);
        ((TextAction) teacherThisAction).setData(data.text, data.fontSize * drawLineView.getLayoutParams().height / 10000);
        teacherActionList.add(teacherThisAction);
        totalActionList.add(teacherThisAction);
    }


    /**
     * The id is kept with this message and used as its sender when it is drawn.
     */
    public void addCashMsg(PlaybackDetailEntity.ActionContentBean action, String id) {
        // Also updates the current sender immediately, before the message is drawn.
        this.mCurrentId = id;
        mMsgList.add(action);
        // Appended right after the message, so the id stays at the same index.
        mIdList.add(id);
        // Posted after both lists are updated, so a handler of EventUpdate finds the message
        // already buffered.
        EventBus.getDefault().post(new EventUpdate());
    }
    /**
     * 缓存区，未画的消息类型
     * {@link PlaybackDetailEntity.ActionContentBean}
     */
    public List<PlaybackDetailEntity.ActionContentBean> mMsgList = new ArrayList<>();

    /**
     * Sender id of each message in mMsgList, at the same index.
     */
    private List<String> mIdList = new ArrayList<>();


    public PlaybackActionChannel(String teacherId, String otherId) {
        // The ids passed here are the teacherId and otherId that the sender checks above compare
        // against.
        super(teacherId, otherId);
    }
}
