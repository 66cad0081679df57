/*
 * Touch-driven drawing layer for one page of a whiteboard, which records strokes locally and
 * broadcasts each finished stroke. Drawing mode and colour arrive as EventBus events and are
 * stored in static fields shared by every instance, and touches are ignored until both allow
 * drawing. A down starts a CurveAction in the page's ActionChannel, and moves extend it once the
 * finger has shifted at least 5 px. Each accepted point is packed into a size-independent int, and
 * on up the points are sent through MsgManager as a drawline message. setPageNum loads the channel
 * using the current material type, so setMaterialType goes first, and setPageNum must run before
 * the first draw or touch.
 */
package com.vellerel.landiclassplatform.widgets.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vellerel.landiclassplatform.event.EventDrawLineMode;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawline;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.action.ActionChannel;
import com.vellerel.landiclassplatform.widgets.whiteboard.action.CurveAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DrawLineView extends View {

    private static final String TAG = "DrawLineView";
    /**
     * Stroke width given to the local CurveAction; the sent message carries its own size value.
     */
    public final int PAINT_SIZE = 6;

    //lastX & lastY 用于控制调用Action Down Move的频率
    private int lastX;
    /**
     * Last accepted point in view pixels; calPoint converts it and the move filter measures
     * distance from it.
     */
    private int lastY;

    //记录每一个action的点
    private ArrayList<Integer> ptList = new ArrayList<Integer>();
    //画本
    private String mMaterialType;
    //页号
    protected int pageNum;
    //动作池
    protected ActionChannel actionChannel;

    /**
     * Static, so one EventDrawLineMode event switches drawing on or off for every DrawLineView at
     * once.
     */
    public static boolean isDrawLineMode = false;
    //类似：红色 "#ff0000"
    public static String colorString = null;

    public DrawLineView(Context context){
        this(context, null);
    }

    public DrawLineView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Registered for the view's lifetime so onEvent gets mode changes; recycle must
        // unregister, or EventBus keeps this view reachable.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.i(TAG, "className:" + TAG + " methodName:" + "onDraw" + "\t"+ "mMaterialType:"+mMaterialType);
        // actionChannel is only set in setPageNum, so drawing before that call throws a
        // NullPointerException.
        this.actionChannel.onDraw(canvas, this);
    }

    public void setMaterialType(String mMaterialType) {
        this.mMaterialType = mMaterialType;
    }

    /**
     * 对触摸事件进行监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views, such as the zoom layout and pager.
        if (!isDrawLineMode || colorString == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                actionUp(event);
                break;
            case MotionEvent.ACTION_DOWN:
                // The stroke stays with the board: the zoom layout and the pager above don't take it as a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                actionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;
        }
        // Returning true is what keeps MOVE and UP events coming to this view for the rest of the
        // gesture.
        return true;
    }

    /**
     * 对事件进行处理:
     * 1.更新最后一个点的x,y值
     * 2.新建action 并添加到动作链表的尾部
     * 3.计算/记录当前点x,y
     */
    private void actionDown(MotionEvent event) {
        // Cleared so the message sent on up carries only this stroke's points.
        ptList.clear();
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        int color = getColorByString(colorString);
        // The new stroke becomes the current action and goes into both the own-stroke list and the
        // page's full list.
        actionChannel.myThisAction = new CurveAction(lastX, lastY, color, PAINT_SIZE);
        actionChannel.myActionList.add(actionChannel.myThisAction);
        actionChannel.totalActionList.add(actionChannel.myThisAction);
        // Records the down point, so even a tap leaves one point to send.
        calPoint();
        invalidate();
    }

    private void actionMove(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        /* 超过控件范围 */
        if (x > getWidth() || y > getHeight() || x < 0 || y < 0) {
            return;
        }
        int x1 = Math.abs(x - lastX);
        int y1 = Math.abs(y - lastY);
        // A point is skipped only when both deltas are under 5: from (100,100), (103,104) is
        // skipped, but (105,100) is kept because x1 = 5.
        if (x1 < 5 && y1 < 5) {
            return;
        }
        lastX = x;
        lastY = y;
        // After an up clears the current action, a move with no new down starts a fresh stroke
        // here.
        if (actionChannel.myThisAction == null) {
            actionDown(event);
        }
        actionChannel.myThisAction.onMove(lastX, lastY);
        calPoint();
        invalidate();
    }


    private void actionUp(MotionEvent event) {
        // The up position passes the same filters, so an up within 5 px of the last point adds
        // nothing.
        actionMove(event);
        if (ptList.size() > 0) {
            MsgWhiteboardDrawline drawlineMsg = new MsgWhiteboardDrawline();
            MsgWhiteboardDrawline.ObjectDetail objectDetail = new MsgWhiteboardDrawline.ObjectDetail();
            MsgWhiteboardDrawline.ObjectElement objectElement = objectDetail.element;
            // With no current action, the colour falls back to the palette red.
            long color = actionChannel.myThisAction != null ?
                    colorToNum(actionChannel.myThisAction.color) : colorToNum(getColor(LineColor.red));
            int[] ptArray = new int[ptList.size()];
            for (int i = 0; i<ptList.size(); i++){
                ptArray[i] = ptList.get(i);
            }
            objectElement.color = color;
            objectElement.owner = UserProfileManger.getInstance().getNickname();
            // The message's page number is one more than pageNum.
            objectElement.page  = pageNum + 1;
            objectElement.size = 3;
            objectElement.ptArray = ptArray;
            if (actionChannel.myThisAction != null) {
                objectElement.type = actionChannel.myThisAction.type;
            }
            // The detail is nested as a JSON string inside the message data, not as an object.
            drawlineMsg.data.objectdetail = GsonUtil.toJson(objectDetail);
            final String jsDraw = MsgFactory.getInstance().drawLineMsg(drawlineMsg);
            //发送drawLine消息.
            MsgManager.getInstance().sendMsg(jsDraw);
            // Ends the stroke, so the next gesture must start with a down or a move that creates
            // one.
            actionChannel.myThisAction = null;
        }
    }

    /**
     *
     * @param colorString 红色，类似："#ff0000"
     * @return 解析出的颜色，失败时为红色
     */
    private int getColorByString(String colorString) {
        if (colorString == null){
            return Color.RED;
        }else {
            try{
                // An unparsable string such as "red!" makes parseColor throw, and the catch falls
                // back to Color.RED.
                return Color.parseColor(colorString);
            }catch (Exception e){
                LogUtil.e(TAG, "className:" + TAG + " methodName:" + "getColorByString" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
                return Color.RED;
            }

        }
    }

    private int getColor(LineColor color){
        // A null colour is treated as red.
        switch (color == null ? LineColor.red : color){
            case red: return Color.argb(0xff, 0xf5, 0x35, 0x20);
            case orange: return Color.argb(0xff, 0xff, 0x78, 0x12);
            case yellow: return Color.argb(0xff, 0xff, 0xde, 0x16);
            case green: return Color.argb(0xff, 0x67, 0xe8, 0x1f);
            case light_blue: return Color.argb(0xff, 0x1e, 0xda, 0xb4);
            case blue: return Color.argb(0xff, 0x17, 0x5c, 0xe6);
            case purple: return Color.argb(0xff, 0xbe, 0x6e, 0xe6);
            case pink: return Color.argb(0xff, 0xfa, 0x8c, 0xbe);
            case brown: return Color.argb(0xff, 0xbe, 0x46, 0x14);
            case black: return Color.argb(0xff, 0x00, 0x00, 0x00);
            case grey: return Color.argb(0xff, 0xc7, 0xc7, 0xc7);
            case white: return Color.argb(0xff, 0xff, 0xff, 0xff);
            default: return Color.argb(0xff, 0xf5, 0x35, 0x20);
        }
    }

    public enum LineColor {
        red,
        yellow,
        blue,
        green,
        white,
        brown,
        orange,
        purple,
        light_blue,
        pink,
        black,
        grey
    }

    /**
     * Keeps only the RGB bytes and reverses them, with alpha forced to 0xff; Color.RED
     * (0xffff0000) gives r=0xff, g=0, b=0, so the low 32 bits are 0xff0000ff. The sum is computed
     * in int and sign-extended into the long.
     */
    private long colorToNum(int color) {
        int r = (color & 0x00ff0000) >> 16;
        int g = (color & 0x0000ff00) >> 8;
        int b = (color & 0x000000ff) >> 0;
        long result = (r << 0 & 0xff) + (g << 8 & 0xff00) + (b << 16 & 0xff0000) + 0xff000000;
        return result;
    }

    /**
     * Reverse of colorToNum: red comes from the low byte, blue from the third byte and alpha from
     * bit 24 up, so 0xff0000ff gives opaque red.
     */
    public int numToColor(long number) {
        int a = (int) ((number & ~0xffffffL) >> 24);
        int r = (int) ((number & 0x000000ffL) >> 0);
        int g = (int) ((number & 0x0000ff00L) >> 8);
        int b = (int) ((number & 0x00ff0000L) >> 16);

        return Color.argb(a, r, g, b);
    }

    /**
     * Reverse of the packing scale, mapping 0..10000 onto the layout size: x=5000 with a width of
     * 800 becomes 400.
     */
    public void calPoint(Point point) {
        point.x = point.x * getLayoutParams().width / 10000;
        point.y = point.y * getLayoutParams().height / 10000;
    }

    /**
     * Scales x and y to 0..10000 of the view size and packs x into the low 16 bits and y above
     * them. For an 800x600 view, (400,150) gives 5000 | 2500<<16. Both values are at most 10000,
     * so each fits in 16 bits.
     */
    private int calPoint() {
        int pt = lastX * 10000 / this.getWidth();
        pt |= lastY * 10000 / this.getHeight() << 16;
        ptList.add(pt);
        return pt;
    }


    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
        LogUtil.i(TAG, "className:" + TAG + " methodName:" + "setPageNum" + "\t"+ "mMaterialType:"+mMaterialType);
        // Switches drawing to the selected page's channel; strokes already made stay in the old
        // page's channel.
        actionChannel = WhiteboardManager.getInstance().getWhiteboardByType(mMaterialType).getPageAction(pageNum);
    }

    public int getPageNum(){
        return pageNum;
    }

    /**
     * 页面销毁的时候
     */
    public void recycle(){
        LogUtil.i(TAG, "recycle");
        // Call when the page is destroyed, because the constructor registered this view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收是否开启划线模式的通知.
     */
    public void onEvent(EventDrawLineMode event) {
        // Both fields are static, so the last event received sets the mode and colour for every
        // view.
        isDrawLineMode = event.isDrawLineMode;
        colorString = event.colorString;
    }
}
