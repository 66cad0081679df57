/*
 * Configures a caller-supplied WebView for plain page display and loads URLs into it. setConfigure
 * should run before loadUrl so that the settings and clients are in place for the first load. It
 * enables JavaScript and DOM storage, fits the page to the screen with zoom off, and appends a
 * device tag to the user agent. It also installs a client that keeps navigation inside the view
 * and cancels loads on certificate errors. Both methods log and return when the view is null.
 */
package com.vellerel.landiclassplatform.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 普通 WebView（不带 js 桥）的配置，设置页里显示网页用
 * <p>
 * The settings follow tool/WebViewHelper, without the JsBridge client: links open inside the same
 * view, and an invalid certificate stops the load.
 */
public class CommonWebViewHelper {
    private static final String TAG = "CommonWebViewHelper";
    private WebView webView;

    public CommonWebViewHelper(WebView webView) {
        this.webView = webView;
    }

    public void setConfigure(Context context) {
        if (webView == null) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:setConfigure\twebView is null");
            return;
        }
        // Remote DevTools inspection is turned on only on API 19 or later, and only when the
        // installed app is flagged debuggable; otherwise it stays at the platform default.
        if (Build.VERSION.SDK_INT >= 19 && context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = webView.getSettings();
        //允许执行js
        webSettings.setJavaScriptEnabled(true);
        //扩大视图的窗口
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        //设置支持DOM storage API
        webSettings.setDomStorageEnabled(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
            // that the Lollipop default would block.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //UserAgent
        String userAgentString = webSettings.getUserAgentString();
        // The tag is appended straight after the default string with no separator; for example,
        // brand "B", model "M" and release "10" give "<default>VELLEREL-ANDROID-H5B==M==10".
        webSettings.setUserAgentString(userAgentString + "VELLEREL-ANDROID-H5" + Build.BRAND + "==" + Build.MODEL + "==" + Build.VERSION.RELEASE);

        // Colour 0 is fully transparent, so whatever is behind the view shows until the page
        // paints its own background.
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:shouldOverrideUrlLoading\turl:" + url);
                // 在当前 WebView 中打开
                view.loadUrl(url);
                // Returning true tells WebView the app has handled the URL; together with the
                // loadUrl above, this keeps every followed link in this view instead of handing it
                // to another app.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (error != null) {
                    LogUtil.i(TAG, "className:" + TAG + " methodName:onReceivedSslError\terrorString:" + error.toString());
                }
                // 证书无效时终止加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged and then passed to the base class; nothing is
                // retried or shown by this code.
                LogUtil.i(TAG, "className:" + TAG + " methodName:onReceivedError\terrorCode:" + errorCode + "\tdescription:" + description + "\tfailingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * 加载网页；url 为空时不做任何事
     */
    public void loadUrl(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:loadUrl\twebView is null or url is empty");
            return;
        }
        LogUtil.i(TAG, "className:" + TAG + " methodName:loadUrl\turl:" + url);
        webView.loadUrl(url);
    }
}
