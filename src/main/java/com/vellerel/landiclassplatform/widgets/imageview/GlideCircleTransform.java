/*
 * A Glide bitmap transformation that center-crops the source to a square and draws it as a circle,
 * with an optional stroked ring on top. The constructor chosen sets the state. The one-argument
 * form leaves the border off and the paint null, while the four-argument form builds the stroke
 * paint and stores the border flag. transform reads that flag to pick the plain or the bordered
 * crop, and getId adds the same border settings to Glide's cache key so bordered and plain results
 * stay apart.
 */
package com.vellerel.landiclassplatform.widgets.imageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    //是否需要边框线
    private boolean isBorder;
    //边框宽度
    private float mBorderWidth;
    //边框画笔，用来画边框
    private Paint mBorderPaint;

    /**
     * 设置边框属性的带参构造方法
     *
     * @param context         context
     * @param borderWidth     边框宽度 DP
     * @param borderColor     边框颜色
     * @param isCircleBorder  是否需要边框线
     */
    public GlideCircleTransform(Context context, float borderWidth, int borderColor, boolean isCircleBorder) {
        super(context);

        //画笔
        mBorderPaint = new Paint();
        //抗锯齿
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        //边框颜色
        mBorderPaint.setColor(borderColor);
        //设置空心
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // borderWidth是我们在使用的时候传入的DP值，所以要转成PX
        //DP与PX转化
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The width is scaled by the system display density, not the context's, so 2dp at density
        // 2.0 becomes 4px; from here on the stored value is in pixels.
        mBorderWidth = borderWidth * density;
        //设置边框宽度
        mBorderPaint.setStrokeWidth(mBorderWidth);

        isBorder = isCircleBorder;
    }

    /**
     * 居中裁剪成正方形，再画成圆形
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not read; the output size comes from the source bitmap alone.
        if (isBorder) {
            //带边框
            return circleCropWithBorder(pool, toTransform);
        } else {
            //不带边框
            return circleCrop(pool, toTransform);
        }
    }

    //画带边框的圆
    private Bitmap circleCropWithBorder(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // The square shrinks by half the border width. A 200x300 source with a 4px border gives
        // size 198, cropped from offset (1, 51). The pixel border must stay below twice the
        // shorter side so that size stays positive.
        int size =(int)(Math.min(source.getWidth(), source.getHeight()) - mBorderWidth / 2);

        //居中裁剪
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);

        //画头像
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (mBorderPaint != null) {
            //画边框
            float borderRadius = r - mBorderWidth / 2;
            // A stroke is centered on its path, so drawing at r minus half the width keeps the
            // whole ring inside the bitmap: with r 99 and width 4 the ring lies between radii 95
            // and 99.
            canvas.drawCircle(r, r, borderRadius, mBorderPaint);
        }
        return result;
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        int size = Math.min(source.getWidth(), source.getHeight());

        // A 300x200 source gives size 200 and a crop offset of (50, 0), so the circle of radius
        // 100 fills the result edge to edge.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        //设置圆形的填充图片
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        //画圆
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * 该ID是该变换的唯一标识，glide用它区分不同的变换
     */
    @Override
    public String getId() {
        // Glide keys cached results by this id; the bordered variant adds its width and colour.
        String id = "com.vellerel.landiclassplatform.widgets.imageview.GlideCircleTransform";
        // A four-argument instance with the border flag off draws the same plain circle, so it
        // shares the plain id.
        if (!isBorder) return id;
        return id + ".border(" + mBorderWidth + "," + mBorderPaint.getColor() + ")";
    }
}
