/*
 * Builds a popup window from subclass hooks for its size, animation and layout, dims the host
 * activity's window while the popup is shown, and restores it on dismiss. The constructor does all
 * setup through _setWindow and registers the popup as its own dismiss listener. So every dismiss
 * first restores full alpha, then calls the constructor's listener, then the
 * OnPopupDismissListener. showAtBottom anchors the popup to the activity content, and both showing
 * and dimming work only when context is an Activity.
 */
package com.vellerel.landiclassplatform.base;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;

public abstract class BasePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    /**
     * The popup animation used when setAnimationStyle returns 0.
     */
    protected static final int POPUP_ANIMATION_FROM_UP_TO_BOTTOM = R.style.UpAnimation;
    private OnPopupDismissListener onPopupDismissListener;
    /**
     * Created on the first animated show and reused afterwards.
     */
    private ValueAnimator alphaAnimationChange;
    protected Context context;
    /**
     * Length in ms of the dimming fade, 200 by default.
     */
    private int duration = 200;
    private OnDismissListener onDismissListener;

    public BasePopupWindow(Context context, @Nullable OnDismissListener onDismissListener) {
        this.context = context;
        this.onDismissListener = onDismissListener;
        _setWindow();
    }

    public BasePopupWindow(Context context) {
        this(context, null);
    }

    /**
     * Changes only the fade length, and only from the next startAlphaAnimation on; the popup's own
     * enter and exit style is unaffected.
     */
    protected void setPopupWindowAnimation(int duration) {
        this.duration = duration;
    }


    private void _setWindow() {
        // This runs from the constructor, so the hooks execute before a subclass's field
        // initializers and constructor body; they can rely only on context and constant values. A
        // width or height of 0 means MATCH_PARENT, an animation style of 0 means UpAnimation, and
        // a layout id of 0 throws.
        int width = windowWidth();
        int height = windowHeight();
        int animationStyle = setAnimationStyle();
        int layoutId = popupWindowLayout();
        if (layoutId == 0) throw new RuntimeException("layout id cannot be 0");
        this.setWidth(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width);
        this.setHeight(height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height);
        this.setAnimationStyle(animationStyle == 0 ? POPUP_ANIMATION_FROM_UP_TO_BOTTOM : animationStyle);
        View contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        this.setBackgroundDrawable(getBackgroundDrawable());
        this.setContentView(contentView);
        // setWindow runs after the content view is set and before initView.
        setWindow();
        initView(contentView);
        // A listener passed to the constructor is called from onDismiss after alpha is restored.
        super.setOnDismissListener(this);
    }

    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }


    /**
     * show PopupWindow at activity bottom
     *
     * @param isBg 是否设置半透明背景
     */
    public void showAtBottom(boolean isBg) {
        if (context instanceof Activity) {
            View view = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // With isBg true, the window fades from 1 to 0.618 over duration; with false, it is
            // set to 0.618 at once, so the activity is dimmed either way.
            bgAlpha(0.618f, isBg);
        }
    }

    public void showAtBottom() {
        showAtBottom(false);
    }

    public void onPopupWindowDismiss() {
        // The fade is cancelled first, so a running fade cannot overwrite the restored alpha with
        // a later frame.
        if (alphaAnimationChange != null) alphaAnimationChange.cancel();
        bgAlpha(1f);
    }

    /**
     * Set up the background of the translucent
     */
    protected void bgAlpha(float alpha, boolean bg) {
        if (bg) {
            startAlphaAnimation(1f, alpha);
        } else {
            setWindowAlpha(alpha);
        }
    }

    protected void bgAlpha(float alpha) {
        bgAlpha(alpha, false);
    }

    /**
     * Start the transparent background animation
     */
    private void startAlphaAnimation(@FloatRange(from = 0.0f, to = 1.0f) float startValue, @FloatRange(from = 0.0f, to = 1.0f) float endValue) {
        // The animator is created once, so its start and end values stay those of the first call.
        if (alphaAnimationChange == null) {
            alphaAnimationChange = ValueAnimator.ofFloat(startValue, endValue);
            alphaAnimationChange.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setWindowAlpha(value);
                }
            });
        }
        // Cancelling and then starting replays the fade from its first value on every animated
        // show.
        alphaAnimationChange.cancel();
        alphaAnimationChange.setDuration(duration);
        alphaAnimationChange.start();
    }

    /**
     * Change the background transparency
     */
    protected void setWindowAlpha(float alpha) {
        // LayoutParams.alpha is the opacity of the whole activity window, and the attributes must
        // be set back for the change to take effect.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = alpha;
            activity.getWindow().setAttributes(layoutParams);
        }
    }


    @Override
    public void onDismiss() {
        onPopupWindowDismiss();
        // Alpha is already back to 1 when the two listeners run.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        if (onPopupDismissListener != null) {
            onPopupDismissListener.onPopupWindowsDismiss();
        }
    }


    protected abstract int popupWindowLayout();

    protected abstract void setWindow();

    protected abstract int windowWidth();

    protected abstract int windowHeight();

    protected abstract int setAnimationStyle();

    protected abstract void initView(View view);

    /**
     * This is an extra hook called last in onDismiss. Calling PopupWindow's setOnDismissListener
     * instead would replace this class's own listener, and with it the alpha restore.
     */
    public void setOnPopupDismissListener(OnPopupDismissListener onPopupDismissListener) {
        this.onPopupDismissListener = onPopupDismissListener;
    }

    public interface OnPopupDismissListener {

        void onPopupWindowsDismiss();
    }

}
