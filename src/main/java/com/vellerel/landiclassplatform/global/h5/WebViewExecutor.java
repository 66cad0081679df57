/*
 * Connects a local H5 courseware page, shown in a JavaScript-bridge WebView, with the rest of the
 * app in both directions. Messages posted on EventBus are checked against the current material
 * type. Playback actions are first converted to internal message objects, and animation payloads
 * are rebuilt as full JSON. Each result is then either sent to the page through the
 * "AMClassSignalCall" handler or, until the page reports that its resources have loaded, cached by
 * page turn under a lock on the cache stack. The page calls native handlers to quit, play or stop
 * audio, request the courseware JSON (read on a single-thread executor), forward animation signals
 * to MsgManager and report load completion, which flushes the cache.
 * createJsBridgeWebViewInFrameLayout must run before loadH5 or any send, and release unregisters
 * from EventBus and shuts down the executor.
 */
package com.vellerel.landiclassplatform.global.h5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.entity.H5AnimationDataEntity;
import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.event.EventMsgSendToH5;
import com.vellerel.landiclassplatform.global.threads.ExecutorsHelper;
import com.vellerel.landiclassplatform.interfaces.playback.view.SimpleDrawLineView;
import com.vellerel.landiclassplatform.message.MsgH5AnimationEvent;
import com.vellerel.landiclassplatform.message.MsgHead;
import com.vellerel.landiclassplatform.message.MsgTurnPage;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.tool.music.MusicHelper;
import com.vellerel.landiclassplatform.utils.CustomizedObjectTypeAdapter;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;

import wendu.webviewjavascriptbridge.WVJBWebView;
import wendu.webviewjavascriptbridge.WVJBWebviewListener;

public class WebViewExecutor implements WVJBWebviewListener {
    public static final String H5_CLASS_ROOT_DIR = DirectoryConfig.DIR_WEB_H5_CLASS_FILE;
    public static final String H5_HTML_DIST_LOCATION = "dist/index.html";
    private static final String TAG = "WebViewExecutor";
    //WebView 的自动回调缓存堆栈，在H5界面未完全加载之前，需要保存WebView的内容，
    //等待加载好之后，再按照堆栈的顺序回放加载
    private Stack<CacheMsg> mCacheMsgStack = new Stack<>();
    /**
     * Built in the constructor with one CustomizedObjectTypeAdapter for both Map and List; every
     * parse and serialization in this class goes through it.
     */
    private Gson mGson;
    private WVJBWebView mWebView;
    private Context context;
    private MusicHelper mMusicHelper;
    private DrawLineView mDrawLineView;
    private String mMid;
    /**
     * Set to true only by the AMClassResourceLoadFinished handler and never reset here; it is
     * written and read while holding the mCacheMsgStack lock, so the cache-or-send choice and the
     * flush cannot interleave.
     */
    private volatile boolean hasWebLoadedComplete;
    /**
     * A single worker runs the courseware JSON reads one at a time, in the order they were
     * requested; release shuts it down.
     */
    private final ExecutorService mSingleExecutors;
    /**
     * Chooses how convertMessage parses incoming JSON: as a playback action bean when true, as a
     * plain MsgHead when false.
     */
    private boolean mIsPlayback;
    private OnWebViewLoadListener mOnWebViewLoadListener;

    public WebViewExecutor(Context context, String mid, boolean isPlayback) {
        this.context = context;
        mMid = mid;
        mIsPlayback = isPlayback;
        // The isRegistered check keeps the same instance from being registered twice, so onEvent
        // starts receiving EventMsgSendToH5 posts as soon as the object exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //Gson 非标准json的解决方案
        CustomizedObjectTypeAdapter adapter = new CustomizedObjectTypeAdapter();
        mGson = new GsonBuilder()
                .registerTypeAdapter(Map.class, adapter)
                .registerTypeAdapter(List.class, adapter)
                .create();
        mMusicHelper = new MusicHelper();
        mSingleExecutors = ExecutorsHelper.getInstance().createSingleExecutors();
    }

    /**
     * Non-playback form, used for live teaching.
     */
    public WebViewExecutor(Context context, String mid) {
        this(context, mid, false);
    }

    /**
     * These three callbacks only log. loadH5 replaces this object as the bridge listener, so after
     * that call they are no longer invoked.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        LogUtil.i(TAG,"className:WebViewExecutor methodName:onProgressChanged newProgress"+newProgress);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        LogUtil.i(TAG,"className:WebViewExecutor methodName:onPageStarted url:"+url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.i(TAG,"className:WebViewExecutor methodName:onPageFinished url:"+url);
    }

    //region 发送给 H5 的消息
    public void onEvent(EventMsgSendToH5 msg) {
        // EventBus delivers each EventMsgSendToH5 here. Only TeachingActivity and
        // PlaybackClassActivity contexts forward it, each supplying its own checkIsH5MaterialType
        // answer; with any other context the message is silently dropped.
        if (null == msg) return;
        if (context instanceof TeachingActivity) {
            TeachingActivity activity = (TeachingActivity) context;
            sendMessage(msg, activity.checkIsH5MaterialType());
        } else if (context instanceof PlaybackClassActivity) {//回放类型发送要转化成 App(服务端)标准
            PlaybackClassActivity activity = (PlaybackClassActivity) context;
            sendMessage(msg, activity.checkIsH5MaterialType());
        }
    }

    /**
     * 向 H5 发送消息
     *
     * @param msg            消息对象
     * @param isH5MaterialType 当前时刻是否是 H5 教材类型
     */
    private void sendMessage(EventMsgSendToH5 msg, boolean isH5MaterialType) {
        // When the current material is not H5, the message is neither sent nor cached, so the page
        // never sees it later.
        if (isH5MaterialType) {
            String originalJson = msg.msg;
            LogUtil.i(TAG,"className:WebViewExecutor methodName:onEvent\tOtherJson:"+originalJson);
            // Can be null in playback mode for action types other than turn page and animation;
            // such messages are logged and dropped.
            MsgHead msgHead = convertMessage(originalJson);
            if (null == msgHead) {
                LogUtil.e(TAG,"className:WebViewExecutor methodName:sendMessage msgHead is null");
                return;
            }
            String finalJson;
            // Animation messages carry their details as a nested JSON string in data.data. fixJson
            // lifts those fields into the event, so the page receives structured values. Every
            // other type is passed on unchanged.
            if (msgHead.type == MsgHead.TYPE_H5_EVENT_ANIMATION_CLASS) {
                MsgH5AnimationEvent event = mGson.fromJson(originalJson, MsgH5AnimationEvent.class);
                String data = event.data.data;
                //将局部的数据json变为规范的json
                finalJson = fixJson(data, event);
            } else {
                finalJson = originalJson;
            }
            LogUtil.i(TAG,"className:WebViewExecutor methodName:onEvent\tfinalJson:"+finalJson);
            // Shares the lock with the load-finished handler. A message is therefore either cached
            // before the flush drains the stack or sent after the flag is set, never lost in
            // between.
            synchronized (mCacheMsgStack) {
                if (!hasWebLoadedComplete) {//消息 Cache
                    saveMessage(finalJson);
                } else {
                    sendMsgToH5(finalJson);
                }
            }
        }
    }

    /**
     * 将普通 JSON 字符串转化为教材交互功能模块内部特定的消息
     *
     * @param originalJson 普通 JSON 字符串
     * @return 教材交互功能模块内部消息对象
     */
    private MsgHead convertMessage(String originalJson) {
        // Playback records use the server action format. Only the type and the fields needed by
        // each branch are copied into a freshly built internal message.
        if (mIsPlayback) {
            PlaybackDetailEntity.ActionContentBean actionContentBean =
                    mGson.fromJson(originalJson, PlaybackDetailEntity.ActionContentBean.class);
            switch (actionContentBean.type) {
                // A page turn needs only its target page.
                case MsgHead.TYPE_WHITEBOARD_TURN_PAGE:
                    MsgTurnPage msgTurnPage = new MsgTurnPage();
                    msgTurnPage.data.toPage = actionContentBean.data.toPage;
                    return msgTurnPage;
                case MsgHead.TYPE_H5_EVENT_ANIMATION_CLASS:
                    MsgH5AnimationEvent event = new MsgH5AnimationEvent();
                    MsgH5AnimationEvent.Data data1 = event.data;
                    data1.data = actionContentBean.data.data;
                    data1.mtlid = actionContentBean.data.mtlid;
                    // Page numbers are converted with String.valueOf, so a page value of 3 becomes
                    // "3" in the event.
                    data1.prePage = String.valueOf(actionContentBean.data.prePage);
                    data1.toPage = String.valueOf(actionContentBean.data.toPage);
                    data1.classid = actionContentBean.data.classid;
                    data1.data = actionContentBean.data.data;
                    return event;
            }
            // Any other playback type yields null, which sendMessage treats as "do not send".
            return null;
        }
        //如果非播放器,这里的MsgHead 是解析统一的
        return mGson.fromJson(originalJson, MsgHead.class);
    }

    /**
     * 代码中写死，匹配好可以匹配的
     *
     * @param finalJson 还不是完整 JSON 的字符串
     * @param event     解析原始数据得到实体
     * @return 完整的 JSON 字符串
     */
    public String fixJson(String finalJson, MsgH5AnimationEvent event) {
        H5AnimationDataEntity h5Data = mGson.fromJson(finalJson, H5AnimationDataEntity.class);
        MsgH5AnimationEvent.Data data = event.data;
        data.am_event = h5Data.am_event;
        data.am_type = h5Data.am_type;
        data.am_name = h5Data.am_name;
        data.am_id = h5Data.am_id;
        data.am_page = h5Data.am_page;
        return mGson.toJson(event);
    }

    /**
     * 发送消息给H5
     */
    private void sendMsgToH5(String task) {
        // Needs mWebView to exist, which means createJsBridgeWebViewInFrameLayout must have run.
        // The response callback only logs, so a failure reported by the page goes unnoticed here.
        LogUtil.i(TAG,"className:WebViewExecutor methodName:sendMsgToH5\tjson:"+task);
        mWebView.callHandler("AMClassSignalCall", task, new WVJBWebView.WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object data) {
                LogUtil.i(TAG,"className:WebViewExecutor methodName:onResult data");
            }
        });
    }

    /**
     * 保存一条教材的所有消息(H5 加载之前)
     */
    private void saveMessage(String originalJson) {
        // Runs under the caller's lock. Items are pushed only when the stack is empty and
        // otherwise the top item is changed, so in practice it holds at most one CacheMsg. A page
        // turn replaces the cached page and discards what came before it. For example, turn to 2,
        // animation A, turn to 5, animation B leaves [turn-to-5, B] to be replayed.
        MsgHead msgHead = mGson.fromJson(originalJson, MsgHead.class);
        if (msgHead.type == MsgHead.TYPE_WHITEBOARD_TURN_PAGE) {
            MsgTurnPage msgTurnPage = mGson.fromJson(originalJson, MsgTurnPage.class);
            if (mCacheMsgStack.isEmpty()) {
                CacheMsg cacheMsg = new CacheMsg();
                cacheMsg.pageNum = msgTurnPage.data.toPage;
                cacheMsg.message.add(originalJson);
                mCacheMsgStack.push(cacheMsg);
            } else {
                CacheMsg peek = mCacheMsgStack.peek();
                peek.pageNum = msgTurnPage.data.toPage;
                peek.message.clear();
                peek.message.add(originalJson);
            }
        } else {
            // Any non-turn message that arrives before the first cached page turn is dropped, not
            // queued.
            if (mCacheMsgStack.isEmpty()) {// 还没有翻页消息时，不缓存
                return;
            }
            CacheMsg peek = mCacheMsgStack.peek();
            peek.message.add(originalJson);
        }
    }
    //endregion

    /**
     * 创建 CustomWebView WebView
     *
     * @return WVJBWebView
     */
    public WVJBWebView createJsBridgeWebViewInFrameLayout() {
        // Order matters: the view must exist before settings and handlers are applied to mWebView,
        // and the same instance is returned for the caller to add to its layout.
        FrameLayout.LayoutParams layoutParams = createFrameLayoutParams();
        mWebView = createJsBridgeWebView();
        mWebView.setLayoutParams(layoutParams);
        setWebViewSettings();
        registerWebViewHandler();
        return mWebView;
    }

    private FrameLayout.LayoutParams createFrameLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns a bare view without layout, settings or handlers, and does not store it in mWebView.
     */
    public WVJBWebView createJsBridgeWebView() {
        return new WVJBWebView(context);
    }

    /**
     * 普通教材类型的手写画图板
     *
     * @return DrawLineView
     */
    public DrawLineView createDrawLineViewInFrameLayout() {
        return createDrawLineViewInFrameLayout(false);
    }

    /**
     * 创建教材内容布局内的DrawLineView
     *
     * @param isH5 H5教材类型:true，普通教材类型:false
     * @return DrawLineView（WhiteBoardView）
     */
    public DrawLineView createDrawLineViewInFrameLayout(boolean isH5) {
        // Fills the parent and is centered inside it.
        FrameLayout.LayoutParams layoutParams = createFrameLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        if (isH5) {
            // H5 material gets the SimpleDrawLineView subclass. The view is kept in mDrawLineView
            // so release can recycle it; calling this again replaces the reference to the earlier
            // one.
            mDrawLineView = new SimpleDrawLineView(context);
        } else {
            mDrawLineView = new DrawLineView(context);
        }
        mDrawLineView.setMaterialType(isH5 ? PlaybackClassActivity.PB_MATERIAL_TYPE_H5 : "1");
        mDrawLineView.setLayoutParams(layoutParams);
        return mDrawLineView;
    }

    public void setWebViewSettings() {
        // Does nothing until a WebView has been created.
        if (null == mWebView) {
            return;
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
        //允许 JS 自动打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        //一个默认的编码格式，设置为utf-8
        settings.setDefaultTextEncodingName("utf-8");
        //允许WebView访问文件
        settings.setAllowFileAccess(true);
        //页面内容自适应WebView的宽度
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check
        // before letting page audio start without a touch.
        if (Build.VERSION.SDK_INT >= 17) {//防止音频无法播放
            //设置在不需要手势下就能播放多媒体
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        //允许混合内容
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Mixed-content modes were added in API 21.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Registers this object as the bridge listener; loadH5 later swaps in its own progress
        // listener.
        mWebView.setWvjbWebviewListener(this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                if (cm != null) {
                    LogUtil.i(TAG,"console:" + cm.sourceId() + ": Line "
                            + Integer.toString(cm.lineNumber()) + " : " + cm.message());
                }
                // Logs the console line with its source and line number, then leaves the return
                // value to the base class.
                return super.onConsoleMessage(cm);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (request == null) {
                    LogUtil.e(TAG,"className:WebViewExecutor methodName:onPermissionRequestCanceled request is  null");
                    return;
                }
                // getResources is an API 21 method, so the requested resources are only logged
                // there; the decision itself is left to the base implementation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.i(TAG,"className:WebViewExecutor methodName:onPermissionRequestCanceled Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
                    String permissionContent = Arrays.toString(request.getResources());
                    LogUtil.i(TAG,"className:WebViewExecutor methodName:onPermissionRequestCanceled\tpermissionContent:"+permissionContent);
                }
                super.onPermissionRequest(request);
            }
        });
    }

    //region h5与native之间的交互

    /**
     * 注册 H5 调用 Native 的 Handler
     */
    private void registerWebViewHandler() {
        //直接退出教材
        mWebView.registerHandler("quitController", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                LogUtil.i(TAG,"className:WebViewExecutor methodName:handler quitController");
                // The page can close the hosting screen only when the context is an Activity;
                // otherwise the call is ignored.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        //描述：播放音频
        //方法名: playAudio
        mWebView.registerHandler("playAudio", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                // Expects a JSON object with id, url and native_type. Malformed JSON is logged and
                // ignored, so JavaScript gets no answer in that case.
                if (null != data) {
                    String originalData = data.toString();
                    LogUtil.i(TAG,"className:WebViewExecutor methodName:registerHandler handlerName:playAudio handler\tdata:"+data);
                    try {
                        MusicHelper.Music music = mGson.fromJson(originalData, MusicHelper.Music.class);
                        String id = music.id;
                        String path = music.url;

                        String native_type = music.native_type;
                        // For native_type "2", the first nine characters of the url are replaced
                        // by the teaching-material directory. For example, "abcdefghi/a.mp3"
                        // becomes that directory followed by "/a.mp3".
                        if("2".equals(native_type)){
                            path = DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL+path.substring(9);
                        }
                        LogUtil.i(TAG,"className:WebViewExecutor methodName:registerHandler handlerName:playAudio handler\tid:"+id+"\turl:"+path);
                        // The JavaScript callback is passed along so the helper can respond to the
                        // page once playback is handled.
                        mMusicHelper.startPlayAudio(id,path,jsCallback);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG,"className:WebViewExecutor methodName:handler"+LogUtil.getStackTraceString(e));
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG,"className:WebViewExecutor methodName:handler data is null");
                }
            }
        });
        //描述：停止音频播放
        //方法名: stopAudio
        mWebView.registerHandler("stopAudio", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                LogUtil.i(TAG,"className:WebViewExecutor methodName:registerHandler handlerName:stopAudio handler\tdata:"+data);
                if (null != data) {
                    String originalData = data.toString();
                    MusicHelper.Music music = mGson.fromJson(originalData, MusicHelper.Music.class);
                    // Gson returns null for empty input, so empty data ends here without stopping
                    // anything.
                    if (music == null) {
                        return;
                    }
                    String id = music.id;
                    String path = music.url;
                    LogUtil.i(TAG,"className:WebViewExecutor methodName:registerHandler handlerName:stopAudio handler\tid:"+id+"\turl:"+path);
                    mMusicHelper.stopPlayAudio(id,path);
                } else {
                    LogUtil.e(TAG,"className:WebViewExecutor methodName:handler data is null");
                }
            }
        });
        //描述：加载教材 json
        //方法名: AMClassLoadJson
        mWebView.registerHandler("AMClassLoadJson", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                LogUtil.i(TAG,"className:WebViewExecutor methodName:AMClassLoadJson handler data:"+data);
                try {
                    // Reading is done off the bridge thread, with the page callback and material
                    // id handed to the runnable. The catch also covers execute rejecting work once
                    // release has shut the executor down.
                    mSingleExecutors.execute(new ReadJsonRunnable(jsCallback, mMid));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,"className:WebViewExecutor methodName AMClassLoadJson:handler"+LogUtil.getStackTraceString(e));
                }
            }
        });
        //描述：H5 发来的动画消息，转发出去
        //方法名: AMClassSignalCalled
        mWebView.registerHandler("AMClassSignalCalled", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                LogUtil.i(TAG,"className:WebViewExecutor methodName:handler");
                if (null != data) {
                    String originalJson = data.toString();
                    LogUtil.i(TAG,"className:WebViewExecutor methodName:AM_CLASS_SIGNAL_CALLED handler\toriginalJson:"+originalJson);
                    // Unwraps data from the page, re-serializes it, wraps it with MsgFactory and
                    // sends it through MsgManager to other participants; nothing is echoed back to
                    // this page.
                    MsgH5AnimationEvent msg = mGson.fromJson(originalJson, MsgH5AnimationEvent.class);
                    MsgH5AnimationEvent.Data data1 = msg.data;
                    String jsonData = mGson.toJson(data1);
                    String needToSendMsg = MsgFactory.getInstance().h5AnimationEvent(jsonData);
                    LogUtil.i(TAG,"className:WebViewExecutor methodName:handler\tneedToSendMsg:"+needToSendMsg);
                    MsgManager.getInstance().sendMsg(needToSendMsg);
                }
            }
        });
        //描述：H5 资源全部加载完成时调用，发送缓存的消息
        //方法名: AMClassResourceLoadFinished
        mWebView.registerHandler("AMClassResourceLoadFinished", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
                // Sets the flag before draining, inside the same lock as sendMessage, so later
                // messages go straight to the page. Messages within the cached page are replayed
                // in arrival order.
                synchronized (mCacheMsgStack) {
                    hasWebLoadedComplete = true;
                    LogUtil.i(TAG,"className:WebViewExecutor methodName:call has CacheData cache length:"+mCacheMsgStack.size());
                    while (!mCacheMsgStack.isEmpty()) {
                        CacheMsg pop = mCacheMsgStack.pop();
                        List<String> messages = pop.message;
                        for (String message : messages) {
                            sendMsgToH5(message);
                        }
                    }
                }
                // Notified after the lock is released, so listener work does not block incoming
                // sends.
                if (null != mOnWebViewLoadListener) {
                    mOnWebViewLoadListener.onH5ResourceLoadComplete();
                }
            }
        });
        //描述 调试h5日志
        //方法名: h5Log
        mWebView.registerHandler("h5Log", new WVJBWebView.WVJBHandler<String, Object>() {
            // Typed handler, so data arrives as a String and is only logged.
            @Override
            public void handler(String data, WVJBWebView.WVJBResponseCallback<Object> jsCallback) {
                LogUtil.e(TAG,"className:WebViewExecutor methodName:h5Log handler data:"+data);
            }
        });
    }
    //endregion

    /**
     * 描述：加载本地H5教材(加载 index.html)
     */
    public void loadH5() {
        String loadH5Url = "file://" + H5_CLASS_ROOT_DIR + H5_HTML_DIST_LOCATION;
        LogUtil.i(TAG,"className:WebViewExecutor methodName:loadH5\th5 url:"+loadH5Url);
        // Loading starts before the listener swap below, but both run on the caller's thread, so
        // callbacks posted for this load reach the new listener.
        mWebView.loadUrl(loadH5Url);
        // One builder reused for each progress call, cleared with setLength(0) and not shared
        // outside this listener.
        final StringBuilder progressSb = new StringBuilder();
        mWebView.setWvjbWebviewListener(new WVJBWebviewListener() {

            /**
             * 进度改变
             */
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressSb.setLength(0);
                progressSb.append("教材加载进度:") ;
                progressSb.append(progress);
                progressSb.append("%");
                if (null!=mOnWebViewLoadListener){
                    // Progress 100 is reported as onH5PageFinish instead of as progress, and
                    // onPageFinished also calls it, so listeners may get onH5PageFinish more than
                    // once per load.
                    if (progress != 100) {
                        mOnWebViewLoadListener.onLoadProgress(progress,progressSb.toString());
                    }else {
                        mOnWebViewLoadListener.onH5PageFinish();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url) {

            }

            /**
             * 页面加载完成
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != mOnWebViewLoadListener) {
                    mOnWebViewLoadListener.onH5PageFinish();
                }
            }
        });
    }


    /**
     * Stops EventBus delivery and JSON reads; queued reads may still finish, and the WebView
     * itself is not destroyed here.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        mSingleExecutors.shutdown();
        if (null != mDrawLineView) {
            mDrawLineView.recycle();
        }
    }


    /**
     * One cached page: the target page of the latest turn and the messages that followed it, in
     * arrival order, starting with the turn itself.
     */
    private static class CacheMsg {
        public int pageNum;
        public List<String> message = new ArrayList<>();
    }

    /**
     * Optional; may be null, and every caller in this class checks for null before use.
     */
    public void setOnWebViewLoadListener(OnWebViewLoadListener onWebViewLoadListener) {
        mOnWebViewLoadListener = onWebViewLoadListener;
    }
}
