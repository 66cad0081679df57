/*
 * A Glide bitmap transformation that keeps the source at full size and redraws it through a
 * clamped shader inside a rounded rectangle, which cuts off its corners. transform hands the
 * bitmap straight to cornersCrop, which fills a pooled or new ARGB_8888 bitmap of the same width
 * and height.
 */
package com.vellerel.landiclassplatform.widgets.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideCornersTransform extends BitmapTransformation {

    /**
     * Corner radius given unchanged to drawRoundRect, so it is measured in bitmap pixels; the
     * one-argument constructor keeps 10.
     */
    private float radius = 10.0f;
    private Context context;

    public GlideCornersTransform(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 自己传半径
     * @param context
     * @param dpRadius 圆角半径
     */
    public GlideCornersTransform(Context context, float dpRadius) {
        super(context);
        this.radius = dpRadius;
        this.context = context;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cornersCrop(pool, toTransform);
    }


    private Bitmap cornersCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        float width = source.getWidth();
        float height = source.getHeight();
        int widthInt = (int) width;
        int heightInt = (int) height;
        // If the pool returns null, a fresh bitmap of the same size is created instead.
        Bitmap result = pool.get(widthInt, heightInt, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(widthInt, heightInt, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0F, 0F, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return "com.vellerel.landiclassplatform.widgets.imageview.GlideCornersTransform";
    }
}
