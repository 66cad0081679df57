/*
 * Loads an image into an ImageView as a circle, but only when the context's activity is still
 * alive. setRoundImage checks the context with isValidContextForGlide, which climbs wrapper
 * contexts through findActivity, before handing the request to Glide.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide 相关的工具类
 */
public class GlideUtil {

    /**
     * Glide.with(activity) throws for an activity that is already destroyed, so callers check the
     * context first.
     *
     * @return context 不为 null，且其 Activity（如果有）没有在结束或已销毁时为 true
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        // Views often hold a wrapper around the activity, so the wrapper chain is walked instead
        // of casting the context directly.
        Activity activity = findActivity(context);
        if (activity == null) {
            // A context with no activity behind it, such as the application, has no lifecycle that
            // ends, so loads are allowed.
            return true;
        }
        if (activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /**
     * 加载圆形图片（头像）
     *
     * @param placeholderRes 加载中显示的图片
     * @param errorRes       加载失败（包括 url 为空）时显示的图片
     */
    public static void setRoundImage(Context context, String url, final ImageView imageView, int placeholderRes, int errorRes) {
        if (imageView == null || !isValidContextForGlide(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(placeholderRes)
                .error(errorRes)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // A null bitmap goes to the default target handling, which sets no image
                        // on the view.
                        if (resource == null) {
                            super.setResource(null);
                            return;
                        }
                        // The center-cropped bitmap is wrapped so it draws clipped to a circle. It
                        // is set directly rather than through super, which would show the square
                        // bitmap.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                        drawable.setCircular(true);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            // A wrapper whose base is itself would loop forever, so the walk stops and reports no
            // activity.
            if (base == current) {
                break;
            }
            current = base;
        }
        return null;
    }
}
