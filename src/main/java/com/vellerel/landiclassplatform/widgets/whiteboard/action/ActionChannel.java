/*
 * Turns whiteboard messages from the teacher, one other participant and the local user into
 * drawable actions and paints them. addCashMsg queues incoming messages and posts an EventUpdate
 * on the EventBus. The queue is only drained inside onDraw through pushCash, once the view has a
 * concrete width, so calPoint works against the view's real size. Each action is kept both in a
 * per-sender list and in totalActionList, which fixes the painting order. Clearing and undo remove
 * from both, keeping the lists in step.
 */
package com.vellerel.landiclassplatform.widgets.whiteboard.action;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.ViewGroup;

import com.vellerel.landiclassplatform.event.EventUpdate;
import com.vellerel.landiclassplatform.message.MsgHead;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawText;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawline;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionChannel {

    private static final String TAG = "ActionChannel";

    /**
     * The action currently being built for each sender; later points of a line message extend it
     * through onMove.
     */
    public DrawAction myThisAction;
    public DrawAction teacherThisAction;
    public DrawAction otherThisAction;
    protected String teacherId;
    protected String otherId;
    public List<DrawAction> myActionList = new ArrayList<>();
    public List<DrawAction> otherActionList = new ArrayList<>();
    public List<DrawAction> teacherActionList = new ArrayList<>();
    /**
     * Every visible action, in the order it was added; onDraw paints only from this list.
     */
    public List<DrawAction> totalActionList = new ArrayList<>();

    public int type;
    /**
     * Messages waiting to be converted into actions; emptied each time pushCash runs with a usable
     * view width.
     */
    public List<MsgHead> cashMsgList = new ArrayList<>();

    public ActionChannel(String teacherId, String otherId) {
        this.teacherId = teacherId;
        this.otherId = otherId;
    }

    public void clearMyAction() {
        myThisAction = null;
        totalActionList.removeAll(myActionList);
        myActionList.clear();
    }

    public void clearOtherAction() {
        otherThisAction = null;
        totalActionList.removeAll(otherActionList);
        otherActionList.clear();
    }

    public void clearTeacherAction() {
        teacherThisAction = null;
        totalActionList.removeAll(teacherActionList);
        teacherActionList.clear();
    }

    public void clearAllAction() {
        clearMyAction();
        clearOtherAction();
        clearTeacherAction();
    }

    /**
     * Converts pending messages first, so newly arrived strokes appear in the same frame. It then
     * paints actions oldest first, so later ones cover earlier ones.
     */
    public void onDraw(Canvas canvas, DrawLineView view) {
        pushCash(view);
        Iterator<DrawAction> iterator = totalActionList.iterator();
        while (iterator.hasNext()) {
            DrawAction next = iterator.next();
            next.onDraw(canvas);
        }
    }

    public void addCashMsg(MsgHead msg) {
        cashMsgList.add(msg);
        EventBus.getDefault().post(new EventUpdate());
    }

    /**
     * A negative width means the layout params still hold MATCH_PARENT (-1) or WRAP_CONTENT (-2),
     * so there is no pixel size yet and messages stay queued for a later draw. Every message is
     * removed after handling, including types outside the switch, which are dropped.
     */
    public void pushCash(DrawLineView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.width < 0) {
            return;
        }
        Iterator<MsgHead> iterator = cashMsgList.iterator();
        while (iterator.hasNext()) {
            MsgHead msg = iterator.next();
            switch (msg.type) {
                case MsgHead.TYPE_WHITEBOARD_DRAW_LINE:
                    pushDrawLine(view, msg);
                    break;
                case MsgHead.TYPE_WHITEBOARD_TEXT:
                    pushDrawText(view, msg);
                    break;
                case MsgHead.TYPE_WHITEBOARD_ERASURE:
                    pushErase(msg);
                    break;
                case MsgHead.TYPE_WHITEBOARD_DRAW_UNDO:
                    pushDrawUndo(msg);
                    break;
            }
            iterator.remove();
        }
    }

    private void pushDrawLine(DrawLineView view, MsgHead msg) {
        MsgWhiteboardDrawline msgLine = (MsgWhiteboardDrawline) msg;
        // objectdetail is a JSON string nested inside the message; it is parsed here into the
        // stroke element.
        MsgWhiteboardDrawline.ObjectDetail objectDetail = GsonUtil.fromJson(msgLine.data.objectdetail, MsgWhiteboardDrawline.ObjectDetail.class);
        MsgWhiteboardDrawline.ObjectElement element = objectDetail.element;
        int[] ptArray = element.ptArray;
        Point point = new Point();
        // Each int packs one point: the high 16 bits are y and the low 16 bits are x, each read as
        // a signed short. For example, 0x00640032 gives y = 100 and x = 50 before calPoint maps it
        // to view coordinates.
        for (int i = 0; i < ptArray.length; i++) {
            point.y = (short) (ptArray[i] >> 16);
            point.x = (short) (ptArray[i]);
            view.calPoint(point);
            // The first point starts a new curve, and only the teacher's curve is built with the
            // fill flag and marked as teacher. Messages from any other sender, including the local
            // user, create no action here, and their points are skipped below.
            if (i == 0) {
                int color = view.numToColor(element.color);
                if (msg.sender.equals(teacherId)) {
                    teacherThisAction = new CurveAction(point.x, point.y, color, DrawAction.TYPE_CIRC, element.isFill, true);
                    teacherActionList.add(teacherThisAction);
                    totalActionList.add(teacherThisAction);
                } else if (msg.sender.equals(otherId)) {
                    otherThisAction = new CurveAction(point.x, point.y, color, DrawAction.TYPE_CIRC);
                    otherActionList.add(otherThisAction);
                    totalActionList.add(otherThisAction);
                }
            }
            // Both branches do the same thing, so every point, the first included, is fed to
            // onMove on the action just started.
            if (i == ptArray.length - 1) {
                if (msg.sender.equals(teacherId)) {
                    teacherThisAction.onMove(point.x, point.y);
                } else if (msg.sender.equals(otherId)) {
                    otherThisAction.onMove(point.x, point.y);
                }
            } else {
                if (msg.sender.equals(teacherId)) {
                    teacherThisAction.onMove(point.x, point.y);
                } else if (msg.sender.equals(otherId)) {
                    otherThisAction.onMove(point.x, point.y);
                }
            }
        }
    }

    /**
     * A teacher erase wipes every sender's actions, while the other participant or the local user
     * only wipes their own.
     */
    private void pushErase(MsgHead msg) {
        String sender = msg.sender;
        if (sender != null) {
            if (sender.equals(teacherId)) {
                clearAllAction();
            } else if (msg.sender.equals(otherId)) {
                clearOtherAction();
            } else if (msg.sender.equals(UserProfileManger.getInstance().getId())) {
                clearMyAction();
            }
        }
    }

    /**
     * Undo is routed by sender the same way as erase; a sender matching none of the three ids is
     * ignored.
     */
    private void pushDrawUndo(MsgHead msg) {
        String sender = msg.sender;
        if (sender != null) {
            if (sender.equals(teacherId)) {
                removeLastAction(teacherActionList);
            } else if (msg.sender.equals(otherId)) {
                removeLastAction(otherActionList);
            } else if (msg.sender.equals(UserProfileManger.getInstance().getId())) {
                removeLastAction(myActionList);
            }
        }
    }

    /**
     * Removes the newest action in the list, then walks backwards removing earlier actions whose
     * end point equals the start of the one just removed. This undoes a stroke split into linked
     * segments as a whole. For example, with A (0,0 to 10,10), B (10,10 to 20,20) and C starting
     * at 20,20, undo removes C, then B, then A, stopping at the first action that does not link.
     * Any exception is logged and removal stops where it was.
     */
    public void removeLastAction(List<DrawAction> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            DrawAction last = list.get(list.size() - 1);
            float lastStartX = last.startX;
            float lastStartY = last.startY;
            list.remove(last);
            totalActionList.remove(last);
            // also remove preceding actions that end where the removed one started
            for (int i = list.size() - 1; i >= 0; i--) {
                DrawAction drawAction = list.get(i);
                float startX = drawAction.startX;
                float startY = drawAction.startY;
                float stopX = drawAction.stopX;
                float stopY = drawAction.stopY;
                if (lastStartX == stopX && lastStartY == stopY) {
                    lastStartX = startX;
                    lastStartY = startY;
                    list.remove(drawAction);
                    totalActionList.remove(drawAction);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "className:ActionChannel methodName:removeLastAction" + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Text is always recorded as a teacher action, whatever the sender, and replaces
     * teacherThisAction. Only rect[0], the packed top-left point, is used, but at least two
     * entries are required.
     */
    private void pushDrawText(DrawLineView view, MsgHead msg) {
        MsgWhiteboardDrawText msgText = (MsgWhiteboardDrawText) msg;
        MsgWhiteboardDrawText.Data data = msgText.data;
        int[] rect = data.rect;
        if (rect != null && rect.length > 1) {
            int rectXY = rect[0];
            Point point = new Point();
            point.y = (short) (rectXY >> 16);
            point.x = (short) (rectXY);
            view.calPoint(point);
            int color = view.numToColor(data.color);
            teacherThisAction = new TextAction(point.x, point.y, color, 3);
            int height = view.getLayoutParams().height;
            // Font size is scaled to the view height in units of 1/10000: fontSize 300 on a view
            // 1000 pixels high gives a text size of 30.
            float textSize = data.fontSize * height / 10000;
            ((TextAction) teacherThisAction).setData(data.text, textSize);
            teacherActionList.add(teacherThisAction);
            totalActionList.add(teacherThisAction);
        }
    }
}
