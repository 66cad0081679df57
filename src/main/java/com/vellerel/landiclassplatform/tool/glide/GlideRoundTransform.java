/*
 * Draws each bitmap Glide hands it onto a same-sized ARGB_8888 bitmap with rounded corners,
 * reusing a pooled bitmap when the pool has one. The corner radius is fixed in pixels when the
 * transform is built, from a dp value and the system display density, and the same radius goes
 * into the cache id.
 */
package com.vellerel.landiclassplatform.tool.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {
    private float radius;

    public GlideRoundTransform(Context context) {
        // With no dp given, corners use 4 dp.
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Converts dp to pixels with the system density rather than the passed context, so a
        // density of 2.0 and the default 4 dp give an 8 px radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform, radius);
    }

    /**
     * The output keeps the source size; the requested outWidth and outHeight are not used.
     */
    private static Bitmap roundCrop(BitmapPool pool, Bitmap source, float radius) {
        if (source == null) return null;
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The source is painted through a clamped shader, so the round rect covering the full
        // bitmap shows the image and leaves the cut-off corners transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The rounded radius is appended to the class name, so an 8.0 px radius gives an id ending
        // in "8" and transforms with different radii cache apart.
        return GlideRoundTransform.class.getName()  + Math.round(radius);
    }
}
