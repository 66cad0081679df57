package com.vellerel.landiclassplatform.utils;

import android.widget.Toast;

import com.vellerel.landiclassplatform.base.MyApplication;

public class ToastUtil {

    private static Toast toast;

    /**
     * Needs a current activity. Posting to its UI thread lets this be called from background
     * threads.
     */
    public static void showShortOnUiThread(String text){
        MyApplication.getInstance().getCurrentActivity().runOnUiThread(() -> showShort(text));
    }

    public static void showShort(CharSequence s) {
        // A new toast is shown only when none is on screen; text passed while one is visible is
        // dropped, not queued.
        if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), s, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showLong(CharSequence s) {
        if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), s, Toast.LENGTH_LONG);
            toast.show();
        }
    }


    public static void cancelToast() {
        if (toast == null) {
            return;
        }
        toast.cancel();
    }
}
