/*
 * Configures a JS-bridge WebView for in-app pages: the constructor clears its cache and history,
 * makes it transparent and applies setConfigure. setConfigure sets script, storage, zoom, cache
 * and media options and appends a marker and a device string to the user agent. It then installs a
 * bridge view client and a chrome client, which mostly log page events and pass them on to their
 * base classes. Camera and microphone requests are granted only to the site the view was opened
 * with; a helper of the same simple name in the web package makes that check.
 */
package com.vellerel.landiclassplatform.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class WebViewHelper {
    private static final String TAG = "WebViewHelper";
    private BridgeWebView webView;


    public WebViewHelper(BridgeWebView webView, Context context) {
        this.webView = webView;
        // 0 is a fully transparent color, so whatever is behind the view shows through until the
        // page paints.
        webView.setBackgroundColor(0);
        webView.clearCache(true);
        webView.clearHistory();
        setConfigure(context);
    }

    public void setConfigure(Context context) {
        // Remote debugging of page contents is turned on only for debuggable builds on API 19 or
        // later; the null check keeps a missing context from failing here.
        if (Build.VERSION.SDK_INT >= 19 && context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = webView.getSettings();
        //允许执行js
        webSettings.setJavaScriptEnabled(true);
        //扩大视图的窗口
        webSettings.setUseWideViewPort(true);
        //关闭webViews缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 单列显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置支持DOM storage API
        webSettings.setDomStorageEnabled(true);
        //设置网页的缩放功能
        webSettings.setSupportZoom(true);
        //设置是否支持缩放工具
        webSettings.setBuiltInZoomControls(false);
        //Android API 11及以上
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            //设置是否显示WebView的原生缩放控件
            webSettings.setDisplayZoomControls(true);
        }
        //允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setAllowFileAccess(true);

        // Repeated from the constructor, so a direct call to setConfigure also leaves the view
        // transparent.
        webView.setBackgroundColor(0);
        //禁止file协议的页面访问任意来源
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        //播放媒体不需要用户手势
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources, such as images, load on secure
            // pages, while others stay blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //UserAgent
        String userAgentString = webSettings.getUserAgentString();
        String deviceVersionCode = getDeviceVersionCode();
        // No separator is added, so the result reads as the stock agent, then the marker, then the
        // device string in the form BRAND==MODEL==RELEASE.
        String userAgentStringNew = userAgentString + "VELLEREL-ANDROID-H5" + deviceVersionCode;
        webSettings.setUserAgentString(userAgentStringNew);
        // Only the stock agent is logged, not the new one.
        LogUtil.i(TAG, "className:" + TAG + " methodName:setConfigure\tuserAgentString:" + userAgentString);


        // Each override calls super, so the bridge client's own URL handling and page-load steps
        // still run.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:shouldOverrideUrlLoading\turl:" + s);
                return super.shouldOverrideUrlLoading(view, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // In these page callbacks the webView parameter shadows the field, so webView here
                // is the view passed in by the callback.
                super.onPageStarted(webView, s, bitmap);
                LogUtil.i(TAG, "className:" + TAG + " methodName:onPageStarted\t");
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                LogUtil.i(TAG, "className:" + TAG + " methodName:onPageFinished\t");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The error is logged only when it is present; the load is cancelled either way.
                if (error != null) {
                    String errorString = error.toString();
                    LogUtil.i(TAG, "className:" + TAG + " methodName:onReceivedSslError\terrorString:" + errorString);
                }
                // 证书无效时终止加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:onReceivedError\terrorCode:" + errorCode + "\tdescription:" + description + "\tfailingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // The analytics agent's start and end calls wrap the base handling, so the agent
                // sees each progress value on both sides of the normal processing.
                VdsAgent.onProgressChangedStart(webView, i);
                super.onProgressChanged(webView, i);
                LogUtil.i(TAG, "className:" + TAG + " methodName:onProgressChanged\tnewProgress:" + i);
                VdsAgent.onProgressChangedEnd(webView, i);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:onPermissionRequest\tsdk version:" + Build.VERSION.SDK_INT);
                // Below API 21, or with a null request, the request is neither granted nor denied.
                if (request != null && Build.VERSION.SDK_INT >= 21) {
                    // Only the site of the page this WebView was opened with gets the camera or
                    // microphone; other sites, in frames or led on to, are denied.
                    if (com.vellerel.landiclassplatform.tool.web.WebViewHelper.isOpenedSite(webView, request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }

            }


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                if (consoleMessage != null) {
                    LogUtil.i(TAG,
                            "console:" + consoleMessage.sourceId() + ": Line " + Integer.toString(consoleMessage.lineNumber())
                                    + " : " + consoleMessage.message()
                    );
                }

                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:onReceivedTitle\ttitle:" + s);
                super.onReceivedTitle(webView, s);
            }


            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:onReceivedIcon\t");
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:onPermissionRequestCanceled\t");
                super.onPermissionRequestCanceled(request);
            }
        };
        // The same client is also registered with the analytics agent right after it is set on the
        // view.
        webView.setWebChromeClient(webChromeClient);
        VdsAgent.setWebChromeClient((WebView) webView, webChromeClient);
    }


    /**
     * Static and read only from Build fields, so it needs no instance; the == separators keep
     * brand, model and release apart in one string.
     */
    public static String getDeviceVersionCode() {
        return Build.BRAND + "==" + Build.MODEL + "==" + Build.VERSION.RELEASE;
    }
}
