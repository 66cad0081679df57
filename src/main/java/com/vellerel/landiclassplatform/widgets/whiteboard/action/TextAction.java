/*
 * Paints a block of text at the action's start point, wrapped to the canvas width with a
 * StaticLayout.
 */
package com.vellerel.landiclassplatform.widgets.whiteboard.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextAction extends DrawAction {

    private String text;
    private float textSize;
    private float textheight;
    private TextPaint paint;

    public TextAction(float startX, float startY, int color, int size) {
        super(startX, startY, color, size);
    }

    public void setData(String text, float textSize) {
        this.text = text;
        this.textSize = textSize;
    }

    /**
     * Text keeps its position, so moves are ignored.
     */
    @Override
    public void onMove(float x, float y) {

    }

    @Override
    public void onDraw(Canvas canvas) {

        if (canvas == null) {
            return;
        }
        // The paint is built once, on the first draw, so color, size and textSize are fixed from
        // then on. A setData after the first draw changes the text but not its size.
        if (paint == null) {
            paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(color);//paint 颜色
            paint.setStrokeWidth(size);//线宽
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
        }
        //位移到画板
        canvas.save();
        canvas.translate(startX, startY);
        // The layout is rebuilt on every draw and wraps at the full canvas width, regardless of
        // the start x.
        StaticLayout layout = new StaticLayout(text, paint, canvas.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        layout.draw(canvas);
        // Undoes the translation so actions drawn after this one on the same canvas are not
        // shifted.
        canvas.restore();
    }
}
