/*
 * Full-screen activity that loads a URL from its launching Intent into a bridge WebView and lets
 * the page close it through a JavaScript handler. The WebView is built in code and placed under
 * the layout's close button. The back key and the close button both open a confirmation dialog
 * that is built once and reused; only its confirm button or the page's "quitController" call ends
 * the activity. onDestroy dismisses the dialog and tears the WebView down before calling super.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.tool.WebViewHelper;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class JsBridgeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the page URL; if the extra is missing, htmlUrl stays null and is
     * still passed to loadUrl.
     */
    public static final String TAG_HTML_URL = "TAG_HTML_URL";
    private static final String TAG = "JsBridgeActivity";
    private String htmlUrl;
    private BridgeWebView webView;
    private RelativeLayout rlRoot;
    private ImageView ivClose;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_js_bridge);

        Intent intent = getIntent();
        htmlUrl = intent.getStringExtra(TAG_HTML_URL);

        LogUtil.i(TAG, "className:JsBridgeActivity methodName:onCreate\t" + "htmlUrl:" + htmlUrl);

        initView();
    }

    private void initView() {
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        // Built with the application context rather than this activity.
        webView = new BridgeWebView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // Index 0 puts the WebView beneath the layout's other children, so the close button is
        // drawn over it and stays clickable.
        rlRoot.addView(webView, 0);

        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        // The helper is created only for what its constructor does to the WebView and this
        // activity; no reference is kept.
        new WebViewHelper(webView, this);
        webView.loadUrl(htmlUrl);
        VdsAgent.loadUrl((View) webView, htmlUrl);

        registerJsCallJavaMethod();
    }

    /**
     * @Description: 注册方法供js异步调用
     */
    private void registerJsCallJavaMethod() {
        // The handler ignores its data and never invokes the callback; any call finishes the
        // activity without asking for confirmation.
        webView.registerHandler("quitController", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i(TAG, "className:JsBridgeActivity methodName:handler\t" + "finish preview");
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the activity directly; it only shows
        // the confirmation dialog.
        showLeftDialog();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed first so its window does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (webView != null) {
            // Teardown order: detach from the parent, stop loading, turn off JavaScript, clear
            // history and content, remove child views, then destroy, whose failures are only
            // logged.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Exception e) {
                LogUtil.e(TAG, "className:JsBridgeActivity methodName:onDestroy\t" + LogUtil.getStackTraceString(e));
            }
        }

        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Each close-button click is reported to the agent before the dialog is shown.
        VdsAgent.onClick(this, v);
        showLeftDialog();
    }

    /**
     * @desc: 离开的提示
     */
    private void showLeftDialog() {
        // The dialog is created on first use and reused afterwards, so later calls only show it
        // again.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(getString(R.string.dialog_title_warn)).setMessage("正在预习中，是否确认退出哦~").setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    // Confirm dismisses and then finishes the activity; cancel only dismisses.
                    dialog.dismiss();
                    finish();
                }
            }).create();
        }

        // Shown only while ActivityValidateUtil.isValideta passes and the dialog is not already
        // visible, so repeated back presses do not show it again on top of itself.
        if (ActivityValidateUtil.isValideta(this) && dialog != null && !dialog.isShowing()) {
            dialog.show();
            VdsAgent.showDialog((Dialog) dialog);
        }
    }
}
