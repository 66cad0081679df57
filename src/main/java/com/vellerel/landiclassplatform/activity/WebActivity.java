/*
 * Hosts web pages in a WVJBWebView that is created in code and added to a container, then loads
 * the URL from the Intent with the stored cookie sent as a request header. JavaScript bridge
 * handlers are registered through HandlerContext with three named strategies. Back presses walk
 * the page history before leaving the screen. File inputs open a system content picker whose
 * result is returned to the callback saved for that request. On finish, a static CommonHandler
 * keyed by an Intent extra is run once and then removed.
 */
package com.vellerel.landiclassplatform.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.flutter.deal.CommonHandler;
import com.vellerel.landiclassplatform.global.h5.handler.strategy.H5HandlerStrategy;
import com.vellerel.landiclassplatform.global.h5.handler.strategy.HandlerContext;
import com.vellerel.landiclassplatform.global.h5.handler.strategy.ImageDataStrategy;
import com.vellerel.landiclassplatform.global.h5.handler.strategy.JumpBookClsStrategy;
import com.vellerel.landiclassplatform.global.h5.handler.strategy.ShareDataStrategy;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.tool.web.WebViewOperatorLongClickHelper;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 内置Web
 */
public class WebActivity extends BaseActivity implements View.OnLongClickListener {
    /**
     * Intent extra keys: the page URL, an optional fixed title, an optional toolbar colour string,
     * and the key used to look up a CommonHandler in commonHandlerMap.
     */
    public static final String WEB_URL = "WEB_URL";
    public static final String WEB_URL_TITLE = "WEB_URL_TITLE";
    public static final String WEB_TITLE_BAR_COLOR = "WEB_TITLE_BAR_COLOR";
    public static final String kHandlersId = "kHandlersId";
    private WVJBWebView webView;
    private String url = "";
    private String title;
    private String webTitleBarColor;
    private FrameLayout flWebviewContainer;
    private ImageView ivBack;
    private RelativeLayout llToolbar;
    private TextView tvTitle;
    private TextView tvCloseWeb;
    private static final String TAG = "WebActivity";

    /**
     * Static, so it is shared by every instance. Callers put a handler under an id and pass that
     * id as the kHandlersId extra, and finish() runs the handler and removes the entry.
     */
    public static Map<String, CommonHandler> commonHandlerMap = new HashMap<>();

    private Gson mGson;

    private WebViewOperatorLongClickHelper mWebViewOperatorHelper;

    /**
     * Passes a null title, so the toolbar shows the page's own title once loading finishes.
     */
    public static void startWebActivity(Context cxt, String url) {
        WebActivity.startWebActivity(cxt, url, null);
    }

    /**
     * Starts the activity from any Context. A non-activity Context may need
     * FLAG_ACTIVITY_NEW_TASK, which is not set here.
     */
    public static void startWebActivity(Context cxt, String url, String title) {
        //点击跳转
        Intent intent = new Intent(cxt, WebActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_URL_TITLE, title);
        cxt.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        LogUtil.d("TAG_VELLEREL", "[课程购买界面]进入到课程购买界面");
        mWebViewOperatorHelper = new WebViewOperatorLongClickHelper(this);

        mGson = new Gson();

        // Tablets are held in landscape and phones in portrait, with the sensor choosing between
        // the two directions.
        setScreenOrientaion();

        flWebviewContainer = (FrameLayout) findViewById(R.id.fl_web_view_container);
        llToolbar = findViewById(R.id.ll_toolbar);
        // The WebView is built in code rather than inflated, so onDestroy can detach it from its
        // parent and destroy it on its own.
        webView = new WVJBWebView(this);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(mLayoutParams);
        flWebviewContainer.addView(webView);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCloseWeb = (TextView) findViewById(R.id.tv_close_web);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        String className = WebActivity.class.getSimpleName();
        // This URL is used for the first load and is also reported again in onBackPressed.
        url = getIntent().getStringExtra(WEB_URL);
        LogUtil.i(className, "className:" + className + " methodName:onCreate" + "\t" + "url:" + url);
        LogUtil.getDataUtil().dataCommonH5Enter(url);
        title = getIntent().getStringExtra(WEB_URL_TITLE);
        webTitleBarColor = getIntent().getStringExtra(WEB_TITLE_BAR_COLOR);
        // 2.设置WebView
        setWebView();
        // 3.加载WebView
        webView.loadUrl(url, getHeader());
        // The arrow steps back through web history first and leaves the screen only when there is
        // nothing to go back to.
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(view -> webViewClose());

        tvCloseWeb = (TextView) findViewById(R.id.tv_close_web);
        // The close label skips the history and leaves at once, which is why it is shown only when
        // the WebView can go back.
        tvCloseWeb.setOnClickListener(view -> onBackPressed());

        setWebViewTitleBarColor();
        webView.setOnLongClickListener(this);
        // Each key is the handler name that page scripts call through the bridge. For example, a
        // call to "wxShare" is routed to ShareDataStrategy.
        registerWebViewHandler();
    }

    //注册供H5调用的Handler
    private void registerWebViewHandler() {
        Map<String, H5HandlerStrategy> strategyMap = new ArrayMap<>();
        strategyMap.put("jumpBookCls", new JumpBookClsStrategy());
        strategyMap.put("imageData", new ImageDataStrategy());
        strategyMap.put("wxShare", new ShareDataStrategy());
        new HandlerContext(this, strategyMap)
                .registerHandler(webView);
    }


    private void setWebViewTitleBarColor() {
        if (TextUtils.isEmpty(webTitleBarColor)) {
            LogUtil.i("WebActivity", "className:WebActivity methodName:setWebViewTitleBarColor\tcolor is null");
            return;
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // "red1". A valid value such as "#FFFFFF" gives a light bar, so the icon and texts switch
        // to black.
        llToolbar.setBackgroundColor(Color.parseColor(webTitleBarColor));
        ivBack.setImageResource(R.drawable.icon_arrow_black_left);
        tvCloseWeb.setTextColor(Color.BLACK);
        tvTitle.setTextColor(Color.BLACK);
    }

    private void setScreenOrientaion() {
        if (MyApplication.getInstance().isPad()) {
            //平板：横屏，随传感器切换方向
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            //手机：竖屏，随传感器切换方向
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("TAG_VELLEREL", "[课程购买界面]学生点了返回键");
        // The leave event is logged before super, which finishes the activity through finish().
        LogUtil.getDataUtil().dataCommonH5Leave(url);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // After super.finish(), the callback registered under this screen's id is run once and its
        // entry is deleted. Without kHandlersId, or with no matching entry, nothing happens.
        super.finish();
        String kHandlersId = getIntent().getStringExtra(WebActivity.kHandlersId);
        CommonHandler commonHandler = commonHandlerMap.get(kHandlersId);
        if (commonHandler != null) {
            commonHandler.doSth();
            commonHandlerMap.remove(kHandlersId);
        }
    }

    private void setWebView() {
        // JavaScript and DOM storage are switched on for the bridge and for page scripts, while
        // file access from the page is switched off.
        WebSettings webSettings = webView.getSettings();
        /** 支持HTML5 **/
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);// 设置支持缩放
        //不显示webview缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);// 允许自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // 标记请求来自app
        String userAgentString = webSettings.getUserAgentString();
        // Adds ";isApp=Android" to the default agent so the server can tell requests from the app
        // apart from browser requests.
        webSettings.setUserAgentString(userAgentString + ";isApp=" + "Android");
        LogUtil.i("WebActivity", "className:WebActivity methodName:setWebView" + "\t" + "userAgentString:" + userAgentString);

        // 透明背景
        webView.setBackgroundColor(0);

        // File-URL access switches exist only from Jelly Bean, so they are set behind a version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Lets media start without a user tap, for example a page that autoplays a video.
        if (Build.VERSION.SDK_INT >= 17){
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // 解决可以加载http请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http resources instead of blocking
            // all of them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only the default handling runs, and the request is logged.
                super.onPermissionRequest(request);
                LogUtil.i("WebActivity", "className:WebActivity methodName:onPermissionRequest" + "\t");
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                super.onPermissionRequestCanceled(request);
                LogUtil.i("WebActivity", "className:WebActivity methodName:onPermissionRequestCanceled" + "\t");
            }

            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            @Override
            public Bitmap getDefaultVideoPoster() {
                // A black poster is returned only while a fullscreen view is shown; otherwise the
                // WebView falls back to its default.
                if (mCustomView == null) {
                    return null;
                }
                return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.black_bg);
            }

            @Override
            public void onHideCustomView() {
                ((FrameLayout) WebActivity.this.getWindow().getDecorView()).removeView(mCustomView);
                // The saved UI visibility and orientation are restored before the WebView is told
                // the custom view is gone.
                mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                setRequestedOrientation(mOriginalOrientation);
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while one view is already up closes the current one and
                // ignores the new view.
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                mCustomView = view;
                mCustomView.setBackgroundColor(Color.BLACK);
                // The current UI flags and orientation are saved so onHideCustomView can put them
                // back.
                mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                mOriginalOrientation = getRequestedOrientation();
                mCustomViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // The flags hide the status and navigation bars in immersive mode, so the video
                // fills the whole decor view.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // Fullscreen video is forced to landscape whatever the device type; the previous
                // request is restored on hide.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            }

            // These are written on show and read on hide, so a hide call depends on a show call
            // having saved them first.
            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;


            protected FrameLayout mFullscreenContainer;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value, such as 40, shows it at 40 of its
                // maximum.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                LogUtil.d("onProgressChanged", "当前进度：" + newProgress);
                super.onProgressChanged(view, newProgress);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openFileChooserActivity(new String[]{"*/*"});
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openFileChooserActivity(new String[]{TextUtils.isEmpty(acceptType) ? "*/*" : acceptType});
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openFileChooserActivity(new String[]{TextUtils.isEmpty(acceptType) ? "*/*" : acceptType});
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the callback will be answered later, in
                // onActivityResultAboveL.
                uploadMessageAboveL = valueCallback;
                openFileChooserActivity((fileChooserParams == null) ? new String[]{"*/*"} : fileChooserParams.getAcceptTypes());
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output is written to the app log with its source and line.
                if (consoleMessage != null) {
                    LogUtil.i("WebActivity", "console:" + consoleMessage.sourceId() + ": Line " + Integer.toString(consoleMessage.lineNumber()) + " : " + consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                String className = WebActivity.class.getSimpleName();
                LogUtil.e("WebActivity", "className:" + className + " methodName:onReceivedError" + "\t" + "errorCode:" + i + "\t" + "description:" + s + "\t" + "failingUrl:" + s1);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                String title = webView.getTitle();
                LogUtil.i("WebActivity", "className:WebActivity methodName:onPageFinished" + "\t" + "title:" + title);
                // An Intent title, when given, wins over the page title on every page load.
                if (TextUtils.isEmpty(WebActivity.this.title)) {
                    tvTitle.setText(title);
                } else {
                    tvTitle.setText(WebActivity.this.title);
                }
                // The close label appears only when there is history to skip.
                tvCloseWeb.setVisibility(WebActivity.this.webView.canGoBack() ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("WebActivity", "className:WebActivity methodName:shouldOverrideUrlLoading" + "\t" + "url:" + url);
                /**公众号主页链接不做跳转*/
                if("https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_BIZ_ID&subscene=0#wechat_redirect".equalsIgnoreCase(url) ||
                        "http://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_BIZ_ID&subscene=0#wechat_redirect".equalsIgnoreCase(url)){
                    // These two fixed profile-page URLs, http and https, are swallowed, so the
                    // WebView stays on the current page.
                    return true;
                }

                // Mail, map and phone links go to an outside app. If no app can handle them, the
                // failure is logged, and the WebView still does not load them.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.e("WebActivity", "className:WebActivity methodName:shouldOverrideUrlLoading" + "\t" + LogUtil.getStackTraceString(e));
                    }
                    return true;
                }
                // Every other URL keeps the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Key events keep the default handling.
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
    }

    /**
     * Only one of the two callbacks is set for a given picker request. onActivityResult checks the
     * multi-Uri one first.
     */
    private ValueCallback<Uri> uploadMessage; // 表单的数据信息
    private ValueCallback<Uri[]> uploadMessageAboveL;// 表单的数据信息
    /**
     * The request code shared by the picker launch and the result check.
     */
    public final static int FILE_CHOOSE_REQUEST_CODE = 1;// 文件选择的请求码

    private void openFileChooserActivity(String[] stringArr) {
        String currentType = (stringArr.length == 0 || TextUtils.isEmpty(stringArr[0])) ? "*/*" : stringArr[0];
        String className = WebActivity.class.getSimpleName();
        LogUtil.i("WebActivity", "className:" + className + " methodName:openFileChooserActivity" + "\t" + "currentType:" + currentType);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(currentType);
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSE_REQUEST_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling BACK on key down sends it through webViewClose, so history is used before
        // onBackPressed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                webViewClose();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void webViewClose(){
        // With history, one page is popped; with none, the screen closes and the leave event is
        // logged.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
    }

    public Map<String, String> getHeader() {
        Map<String, String> params = new HashMap<String, String>();
        // The cookie goes only with this first load, as a request header.
        params.put("cookie", CookieStore.getCookie());
        return params;
    }


    /**
     * Assigned in onCreate and updated by the chrome client as each page loads.
     */
    private ProgressBar progressBar;

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its container before being cleared and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Errors from destroy are logged so the activity's own onDestroy still runs.
            try {
                webView.destroy();
            } catch (Exception e) {
                LogUtil.e("WebActivity", "className:JsBridgeActivity methodName:onDestroy" + "\t" + LogUtil.getStackTraceString(e));
            }
        }
        super.onDestroy();
    }


    /**
     * 上传媒体结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Only FILE_CHOOSE_REQUEST_CODE results are handled; other codes pass through untouched.
        super.onActivityResult(requestCode, resultCode, intent);
        String className = WebActivity.class.getSimpleName();
        LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResult" + "\t");
        LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResult" + "\t" + "requestCode:" + requestCode + "\t" + "resultCode:" + resultCode);
        if (requestCode == FILE_CHOOSE_REQUEST_CODE) {
            // When no callback is waiting, the result is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            // Cancelled or empty results become null, which still answers the single-Uri callback.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null
                    : intent.getData();
            // The multi-Uri callback takes precedence and reads the Intent in its own method.
            if (uploadMessageAboveL != null) {
                LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResult" + "\t" + "onActivityResultAboveL");
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                if (uploadMessage != null) {
                    LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResult" + "\t" + "uploadMessage.onReceiveValue");
                    uploadMessage.onReceiveValue(result);
                    // The callback is cleared after one answer so a later result cannot reach it
                    // again.
                    uploadMessage = null;
                }
                LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResult" + "\t" + "uploadMessage");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent intent) {
        String className = WebActivity.class.getSimpleName();
        LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResultAboveL" + "\t" + "requestCode:" + requestCode + "\t" + "resultCode:" + resultCode);
        // This guard repeats the caller's checks so the method is also correct when called on its
        // own.
        if (requestCode != FILE_CHOOSE_REQUEST_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // Any result other than RESULT_OK leaves results null, which the page sees as a cancelled
        // pick.
        if (resultCode == RESULT_OK) {
            LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResultAboveL" + "\t" + "intent is null?:" + (intent == null));
            if (intent != null) {
                String dataString = intent.getDataString();
                LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResultAboveL" + "\t" + "dataString:" + dataString);
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // Multiple picks arrive in ClipData. For example, three selected files give an
                    // array of three URIs.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the Intent also carries a data string, its single URI replaces the ClipData
                // array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered once, even with null, and then cleared.
        if (uploadMessageAboveL != null) {
            LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResultAboveL" + "\t" + "uploadMessageAboveL.onReceiveValue(results)");
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
        LogUtil.i("WebActivity", "className:" + className + " methodName:onActivityResultAboveL" + "\t" + "end");
    }

    @Override
    public boolean onLongClick(View v) {
        // The hit test tells what was pressed. Its type becomes the map key and its extra (a link
        // or image URL) the value, with null turned into "".
        if (webView != null) {
            try {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                int type = hitTestResult.getType();
                String extraUrl = hitTestResult.getExtra();
                LogUtil.i("WebActivity", "className:WebActivity methodName:onLongClick" + "\t" + "type:" + type + "\t" + "extraUrl:" + extraUrl);
                Map<Integer, String> paramMap = new ArrayMap<>();
                // The helper receives a one-entry map and decides the action from it.
                paramMap.put(type, extraUrl == null ? "" : extraUrl);
                mWebViewOperatorHelper.setParams(paramMap);
                mWebViewOperatorHelper.doAction();
            } catch (Exception e) {
                LogUtil.e("WebActivity", "className:WebActivity methodName:onLongClick" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
            }
        }
        // Returning false leaves the long press unconsumed, so the WebView's own handling still
        // runs.
        return false;
    }
}
