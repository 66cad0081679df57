/*
 * A DrawLineView used for playback. Choosing a page logs the number, stores it in pageNum and
 * takes that page's action from the playback whiteboard held by the shared WhiteboardManager.
 * Drawing and material type pass straight to the parent.
 */
package com.vellerel.landiclassplatform.interfaces.playback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;

public class SimpleDrawLineView extends DrawLineView {
    public SimpleDrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public SimpleDrawLineView(Context context) {
        super(context);

    }

    @Override
    public void setPageNum(int num) {
        LogUtil.d("SimpleDrawLineView","setPageNum:num:"+num);
        pageNum = num;
        // This line reads the page that was just stored in pageNum, so the two assignments must
        // stay in this order.
        actionChannel = WhiteboardManager.getInstance().getPlaybackCurrentWhiteboard().getPageAction(pageNum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setMaterialType(String type) {
        super.setMaterialType(type);
    }
}
