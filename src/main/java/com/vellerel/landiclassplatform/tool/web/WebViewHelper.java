/*
 * Sets up a BridgeWebView: the constructor makes it transparent, drops its cache and history, then
 * applies settings and installs a web client and a chrome client. Both clients mostly log each
 * event and defer to the superclass. There are two exceptions: TLS errors always cancel the load,
 * and permission requests are granted only to the site of the first history entry, checked through
 * isOpenedSite. Because history is cleared before any load, that entry is the first page loaded
 * after construction. The user agent gets a marker plus a device string appended.
 */
package com.vellerel.landiclassplatform.tool.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.web.BridgeWebView;
import com.vellerel.landiclassplatform.widgets.web.BridgeWebViewClient;

public class WebViewHelper {
    private static final String TAG = "WebViewHelper";
    /**
     * The view that every setting and client below is applied to; the anonymous clients read it
     * too.
     */
    private BridgeWebView webView;

    public WebViewHelper(BridgeWebView webView, Context context) {
        this.webView = webView;
        // A color of 0 is fully transparent ARGB, so whatever lies behind the view shows through.
        this.webView.setBackgroundColor(0);
        // Passing true also removes disk-cached files, not only the in-memory cache.
        this.webView.clearCache(true);
        // Clearing history before any load lets isOpenedSite treat index 0 as the first page
        // opened through this helper.
        this.webView.clearHistory();
        setConfigure(context);
    }

    /**
     * Public, so it can be called again; each call installs a fresh pair of clients and appends
     * the marker to the current user agent once more.
     */
    public void setConfigure(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The switch is static, so remote inspection is enabled for every WebView in the
            // process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSettings = webView.getSettings();
        //WebView设置支持JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Pages are always fetched from the network rather than from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with wide viewport, pages lay out at their declared viewport width and are
        // zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(true);
        }
        //设置.通过Javascript打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView的加载图片资源,这里暂时默认系统的
        webSettings.setLoadsImagesAutomatically(true);
        //设置默认字体编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        //透明背景
        webView.setBackgroundColor(0);
        //调用方法setAllowUniversalAccessFromFileURLs，禁止来自file域的Java Script访问其他的源，包括其他的文件和http，https等其他的源。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets audio and video start without a user tap on API 17 and above.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an HTTPS page load some insecure subresources, such as
            // images, that the stricter default blocks.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String uaString = webSettings.getUserAgentString();
        // The marker is joined with no separator before the getDeviceVersionCode result.
        webSettings.setUserAgentString(uaString + "VELLEREL-ANDROID-H5" + getDeviceVersionCode());
        // Logs the user agent as read before the marker was appended.
        LogUtil.i(TAG, "className:WebViewHelper methodName:setConfigure\tuserAgentString:" + uaString);
        // Each override calls the BridgeWebViewClient method it replaces, so the bridge's handling
        // is kept and only logging is added, except for TLS errors.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "className:WebViewHelper methodName:shouldOverrideUrlLoading\turl:" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(TAG, "className:WebViewHelper methodName:onPageStarted\t");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "className:WebViewHelper methodName:onPageFinished\t");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (error != null) {
                    String errorString = error.toString();
                    LogUtil.e(TAG, "className:WebViewHelper methodName:onReceivedSslError\terrorString:" + errorString);
                }
                // Every certificate error cancels the load; the error object is null-checked only
                // for logging.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.i(TAG, "className:WebViewHelper methodName:onReceivedError\terrorCode:" + errorCode + "\tdescription:" + description + "\tfailingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.i(TAG, "className:WebViewHelper methodName:onProgressChanged\tnewProgress:" + newProgress);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                LogUtil.i(TAG, "className:WebViewHelper methodName:onPermissionRequest\tsdk version:" + Build.VERSION.SDK_INT);
                // With a null request or below API 21, neither grant nor deny is called, so the
                // request is left unanswered.
                if (request != null && Build.VERSION.SDK_INT >= 21) {
                    // Only the site of the page this WebView was opened with gets the camera or
                    // microphone; other sites, in frames or led on to, are denied.
                    if (isOpenedSite(webView, request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null) {
                    LogUtil.i(TAG, "console:" + consoleMessage.sourceId() + ": Line "
                            + Integer.toString(consoleMessage.lineNumber()) + " : "
                            + consoleMessage.message());
                }
                // Returning the superclass result leaves the message to default console handling
                // as well.
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtil.i(TAG, "className:WebViewHelper methodName:onReceivedTitle\ttitle:" + title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                LogUtil.i(TAG, "className:WebViewHelper methodName:onReceivedIcon\t");
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                LogUtil.i(TAG, "className:WebViewHelper methodName:onPermissionRequestCanceled\t");
                super.onPermissionRequestCanceled(request);
            }
        });
    }

    /**
     * Whether origin is the site (scheme, host and port) of the first page the WebView loaded.
     */
    public static boolean isOpenedSite(WebView webView, Uri origin) {
        // A null first entry makes the method return false.
        WebHistoryItem first = webView.copyBackForwardList().getItemAtIndex(0);
        Uri home = first == null ? null : Uri.parse(first.getUrl());
        return home != null && origin != null && TextUtils.equals(home.getScheme(), origin.getScheme())
                && TextUtils.equals(home.getHost(), origin.getHost()) && home.getPort() == origin.getPort();
    }

    /**
     * 获取设备版本信息码
     */
    public static String getDeviceVersionCode() {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String release = Build.VERSION.RELEASE;
        // With brand x, model y and release 11, this returns x==y==11.
        String deviceVersionCode = brand + "==" + model + "==" + release;
        return deviceVersionCode;
    }
}
