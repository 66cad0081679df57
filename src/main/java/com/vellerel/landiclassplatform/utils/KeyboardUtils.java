/*
 * Hides and shows the soft keyboard through InputMethodManager, and watches layouts to tell when
 * it opens or closes. Each call to doMonitorSoftKeyWord attaches its own stateful global-layout
 * listener. On every layout pass that listener compares the visible window frame with the root
 * view height, and it calls the caller's listener only when the result changes.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘相关的工具类
 */
public class KeyboardUtils {

    /**
     * 软键盘显示或隐藏的回调
     */
    public interface OnSoftKeyWordShowListener {
        /**
         * @param isShow 软键盘是否正在显示
         */
        void hasShow(boolean isShow);
    }

    /**
     * 隐藏 Activity 当前焦点所在的软键盘
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still identifies the window to hide
        // the keyboard from.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 让输入框获取焦点并弹出软键盘
     */
    public static void showSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        // requestFocus fails on a view that is not focusable, so focus is enabled first. The
        // keyboard request then goes to a field that holds focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks this as an implicit request rather than one forced by the user.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 监听软键盘的显示与隐藏：可见区域比根布局矮了超过四分之一时认为软键盘在显示
     * <p>
     * The listener is told only when the state changes. The returned layout listener is the one
     * added to the view's tree observer; callers remove it with removeGlobalOnLayoutListener.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener doMonitorSoftKeyWord(final View rootView, final OnSoftKeyWordShowListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a keyboard that is hidden from the start is never reported; the
            // first callback is always a show.
            private boolean mLastShow = false;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = rootView.getRootView().getHeight();
                // Before the first layout the height is 0, and no decision is made.
                if (rootHeight <= 0) {
                    return;
                }
                int hiddenHeight = rootHeight - rect.bottom;
                // Example: with a root of 1920px and a visible bottom of 1100, 820px are hidden,
                // more than 480, so the keyboard counts as shown. A bottom of 1850 hides 70px and
                // counts as hidden.
                boolean isShow = hiddenHeight > rootHeight / 4;
                if (isShow != mLastShow) {
                    mLastShow = isShow;
                    if (listener != null) {
                        listener.hasShow(isShow);
                    }
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }
}
