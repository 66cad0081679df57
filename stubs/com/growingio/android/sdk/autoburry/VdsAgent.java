// Stand-in for the GrowingIO analytics SDK (not served here): the hooks its build plugin puts into
// the app's code. Nothing is tracked or sent; every hook does nothing, except that the fragment
// replace hook hands back the transaction it was given.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static androidx.fragment.app.FragmentTransaction onFragmentTransactionReplace(
            androidx.fragment.app.FragmentTransaction transaction, int containerViewId,
            androidx.fragment.app.Fragment fragment, androidx.fragment.app.FragmentTransaction result) {
        return result;
    }

    public static void onProgressChangedStart(WebView webView, int newProgress) {
    }

    public static void onProgressChangedEnd(WebView webView, int newProgress) {
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void showAtLocation(PopupWindow window, View parent, int gravity, int x, int y) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showToast(Toast toast) {
    }

    public static void clickOn(View view) {
    }
}
