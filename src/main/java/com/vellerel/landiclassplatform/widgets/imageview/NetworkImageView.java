/*
 * An ImageView that loads images through Glide. Each public setter builds one request with
 * placeholder and error images, adds an optional circle or rounded-corner transform, and targets
 * this view. The one-argument setImage overloads fall back to R.color.grey_1 as both placeholder
 * and error, and dip2px converts dp to pixels with the context's density.
 */
package com.vellerel.landiclassplatform.widgets.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellerel.landiclassplatform.R;

/**
 * desc   : 重写ImageView,使用GLIDE加载网络图片
 */
public class NetworkImageView extends AppCompatImageView {

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //圆形
    public void setAvatarResuces(String url, int color) {
        GlideCircleTransform circleTransform = new GlideCircleTransform(getContext());
        // The error image is the drawable this view holds at call time, so a failed load leaves
        // the current picture in place.
        Glide.with(getContext())
                .load(url)
                .placeholder(color)
                .transform(circleTransform)
                .error(this.getDrawable())
                .into(this);
    }

    /**
     * 带圆形边框
     * @param url 图片地址
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     */
    public void setAvatarResucesWithBorder(String url, float borderWidth, int borderColor) {
        GlideCircleTransform circleTransform = new GlideCircleTransform(getContext(), borderWidth, borderColor, true);
        // Disk caching is off for this request, so nothing is stored on disk; both the placeholder
        // and the error image reuse the current drawable.
        Glide.with(getContext())
                .load(url)
                .placeholder(this.getDrawable())
                .transform(circleTransform)
                .diskCacheStrategy(DiskCacheStrategy.NONE)//不在硬盘缓存任何东西
                .error(this.getDrawable())
                .into(this);
    }

    //网络图片
    public void setImage(String url, @DrawableRes int id) {
        Glide.with(getContext())
                .load(url)
                .placeholder(id)
                .error(id)
                .into(this);
    }

    //设置本地资源
    public void setImage(int url, @DrawableRes int id) {
        Glide.with(getContext())
                .load(url)
                .placeholder(id)
                .error(id)
                .into(this);
    }

    //本地图片
    public void setImage(int url) {
        setImage(url, R.color.grey_1);
    }

    //网络图片
    public void setImage(String url) {
        setImage(url, R.color.grey_1);
    }

    //圆角
    public void setCornersImage(String url, @DrawableRes int color) {
        GlideCornersTransform glideCornersTransform = new GlideCornersTransform(getContext());
        Glide.with(getContext())
                .load(url)
                .placeholder(color)
                .transform(glideCornersTransform)
                .error(color)
                .into(this);
    }

    /**
     * dp 转换成 px
     *
     * @param number dp值
     */
    public int dip2px(float number) {

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (number * scale + 0.5f);

    }
}
