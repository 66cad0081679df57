/*
 * Runs an HTML exercise page inside a JavaScript-bridge WebView and gives the page native
 * services: quitting with a confirmation, playing audio, recording speech and getting it scored by
 * a cloud engine, and reporting when the exercise is finished. onCreate reads the launch extras,
 * builds the views, registers every bridge handler, then loads the page URL. The page drives
 * scoring in order. initCloudEngine creates the engine handle and the recorder on a single worker
 * thread. startEngineForEnglishScore starts recording. The recorder callback opens an engine
 * session, feeds it audio and stops it. The engine callback hands the wrapped JSON result back
 * through the bridge callback saved from the start call. The recorder only exists after
 * initCloudEngine has run, so that call has to come before any start or stop call.
 */
package com.vellerel.landiclassplatform.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chivox.AIEngine;
import com.chivox.AIEngineHelper;
import com.chivox.MediaPlayerHolder;
import com.chivox.PlaybackInfoListener;
import com.chivox.PlayerAdapter;
import com.chivox.android.AIRecorder;
import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.TextScoreInfo;
import com.vellerel.landiclassplatform.entity.VoiceInfo;
import com.vellerel.landiclassplatform.event.EventApplicationBackground;
import com.vellerel.landiclassplatform.event.EventEyeClose;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.tool.SaveEventsManager;
import com.vellerel.landiclassplatform.tool.music.MusicHelper;
import com.vellerel.landiclassplatform.utils.ConstantUtil;
import com.vellerel.landiclassplatform.utils.TimerManagerUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.HomeworkProgressView;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;
import wendu.webviewjavascriptbridge.WVJBWebviewListener;

/**
 * The activity listens to its own WebView through WVJBWebviewListener, so page start, progress and
 * finish events can drive the loading overlay that covers the page until its first load completes.
 */
public class HomeworkActivity extends BaseActivity implements WVJBWebviewListener {
    /**
     * These are the values expected in the INTENT_TAG_TYPE extra. They choose the back button, the
     * quit hint, background behaviour and which events makeEvent saves, and a missing or empty
     * extra is treated as TYPE_HOMEWORK.
     */
    public static final String TYPE_HOMEWORK = "0";
    public static final String TYPE_ANIMATION_CLASS = "1";
    public static final String TYPE_GO_OUT_CONFIRM = "2"; //用来展示出门检查的h5界面

    /**
     * These are the extra keys read in getIntentData. The two integer positions default to -1 when
     * absent and are only passed on by makeEvent for the go-out confirmation type.
     */
    public static final String INTENT_TAG_HOMEWORK_URL = "INTENT_TAG_HOMEWORK_URL";
    public static final String INTENT_TAG_CLASS_ID = "INTENT_TAG_CLASS_ID";
    public static final String INTENT_TAG_SOURCE = "INTENT_TAG_SOURCE";
    public static final String INTENT_TAG_STATUS = "INTENT_TAG_STATUS";
    public static final String INTENT_TAG_ITEM_POSITION = "INTENT_ITEM_POSITION";
    public static final String INTENT_TAG_POSITION = "INTENT_POSITION";
    public static final String INTENT_TAG_TYPE = "INTENT_TAG_TYPE";
    private static final String TAG = "HomeworkActivity";
    private WVJBWebView webView;
    private String homeworkUrl;
    private String source;
    private String classId;
    private String status;
    private int itemPosition;
    private String mType;
    /**
     * Set to true in onCreate and cleared by the first onPageFinished, so only the first page load
     * updates the progress view and reveals the WebView. Later navigations inside the page leave
     * the UI alone.
     */
    private boolean isFirstLoad = false;

    /**
     * Built during field initialisation, so the handler binds to the looper of the thread that
     * constructs the activity. It receives the timer's message and stops the recorder on that
     * thread.
     */
    private UIExciseHandler uiHandler = new UIExciseHandler();
    //engine线程
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);
    /**
     * Stays null until the worker job from initCloudEngine creates it. Recording, replay and
     * stopping all go through this single instance.
     */
    private AIRecorder recorder = null;
    //engine
    private long engine = 0;
    /**
     * The scoring request last parsed from the page. onStarted reads its text, type and duration,
     * and a null value makes onStarted return without opening an engine session.
     */
    private TextScoreInfo mTextScoreInfo;
    /**
     * Only the most recent startEngineForEnglishScore call keeps its callback here, and the engine
     * result is delivered to it. An earlier call's callback is overwritten and never answered.
     */
    private WVJBWebView.WVJBResponseCallback mScoreResponseCallback;
    private Gson mGson = new Gson();
    /**
     * The MediaPlayerHolder created in initPlayerAdapter. It backs the online-music handlers, the
     * looping logic in PlaybackListener and the release in onStop.
     */
    private PlayerAdapter mPlayerAdapter;
    private ImageView ivGif;
    private ConstraintLayout clRoot;
    private ImageView ivProgressBg;
    private ImageView ivPorgress;
    private FrameLayout frameLayout;
    private HomeworkProgressView homeworkProgressView;
    /**
     * Created in registerWebView, then destroyed and re-initialised at the start of each scoring
     * request before onStarted schedules the recording-length timer on it.
     */
    private TimerManagerUtil timerManagerUtil;
    // 根据设备和类型显示不同的返回按钮
    private ImageView ivMobileBack;
    /**
     * Only one back button is made visible by setBackButton, depending on whether the device is a
     * pad and on mType. All of them lead to onBackPressed.
     */
    private ImageView ivPadBack;
    private ImageView ivAnimationBack;
    // 用于去掉黑色的navigation ui
    private View decorView;

    /**
     * The order here matters. getIntentData must run before initView because setBackButton reads
     * mType. initView must run before registerWebView because it creates the WebView that
     * registration uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无导航栏，全屏
        fullScreen();
        setContentView(R.layout.activity_homework);

        // Registration makes the two onEvent methods receive background and eye-close events. The
        // matching unregister is in releaseResource, on the confirmed-quit path.
        EventBus.getDefault().register(this);
        isFirstLoad = true;
        getIntentData();
        //宽屏时出现黑色navigation ui，需要去掉
        hideNavigationBar();
        initView();
        registerWebView();

        //确认一下录音权限是否有
        checkAudioRecordPermission();
    }

    /**
     * Asks for microphone access once at start-up. A denial only shows the missing-permission
     * dialog naming the microphone, and the page still loads.
     */
    private void checkAudioRecordPermission() {
        PermissionStatusValidCheck.getInstance().requestAudioRecordPermission(this, new PermissionStatusValidCheck.OnPermissionResult() {
            @Override
            public void onResult(boolean isGrant) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:onResult\tisGrant:" + isGrant);
                if (!isGrant){
                    PermissionStatusValidCheck.getInstance().showMissingPermissionDialog(HomeworkActivity.this,"麦克风");
                }
            }
        });
    }

    /**
     * 根据当前设备是否有底部的navigation bar ，来判断是否需要去掉 navigation bar。
     */
    private void hideNavigationBar() {
        // Kept in a field because hideNavigationBar runs again on every EventEyeClose. The flags
        // are applied only on SDK 19 or higher and only when the device reports a navigation bar,
        // and the sticky immersive flag makes the bars hide again after a swipe shows them.
        decorView = getWindow().getDecorView();
        // if SDK 版本执行在Android Kitkat 4.4* or 以上才会执行
        if (Build.VERSION.SDK_INT >= 19) {
            // 判断是否有虚拟按键栏,一些手机没有虚拟按键
            if (checkDeviceHasNavigationBar()) {
                // 隐藏底部状态栏，并点击空白处不会显示
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    /**
     * 获取启动参数
     */
    private void getIntentData() {
        // 练习地址
        homeworkUrl = getIntent().getStringExtra(INTENT_TAG_HOMEWORK_URL);
        // Every extra is read as a string except the two positions, and an absent string extra
        // leaves its field null.
        classId = getIntent().getStringExtra(INTENT_TAG_CLASS_ID);
        source = getIntent().getStringExtra(INTENT_TAG_SOURCE);
        status = getIntent().getStringExtra(INTENT_TAG_STATUS);
        itemPosition = getIntent().getIntExtra(INTENT_TAG_ITEM_POSITION, -1);
        position = getIntent().getIntExtra(INTENT_TAG_POSITION, -1);

        mType = getIntent().getStringExtra(INTENT_TAG_TYPE);
        // An empty or missing type becomes "0", the homework type. A launcher that sends no type
        // therefore gets homework behaviour.
        mType = TextUtils.isEmpty(mType) ? "0" : mType;//为空，也给默认为老版本练习  ，向老版本兼容

        LogUtil.i(TAG, "className:HomeworkActivity methodName:getIntentData\thomeworkUrl:" + homeworkUrl);
        LogUtil.i(TAG, "className:HomeworkActivity methodName:getIntentData\t:classId" + classId);
        LogUtil.i(TAG, "className:HomeworkActivity methodName:getIntentData\t:source" + source);
        LogUtil.i(TAG, "className:HomeworkActivity methodName:getIntentData\t:status" + status);
        LogUtil.i(TAG, "className:HomeworkActivity methodName:getIntentData\t:itemPosition" + itemPosition);
        LogUtil.i(TAG, "className:HomeworkActivity methodName:getIntentData\t:position" + position);
    }

    /**
     * 注册WebView
     */
    private void registerWebView() {
        // Answers at once with a Gson-encoded map, giving the page the JSON text
        // {"canPlayAudio":"true"}, where the value is the string "true" and not a JSON boolean.
        webView.registerHandler("getNativeAbility", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(final Object parameter, final WVJBWebView.WVJBResponseCallback<Object> callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler canNativePlayAudio");
                Map<String, String> result = new ArrayMap<>();
                result.put("canPlayAudio", "true");
                callback.onResult(mGson.toJson(result));
            }
        });

        // Goes through onBackPressed, so a quit request from the page still shows the confirmation
        // dialog. The page's callback is never answered.
        webView.registerHandler("quitController", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler quitController");
                //退出页面
                onBackPressed();
            }
        });

        // The reply is sent as soon as the worker job is queued, not when it finishes. The engine
        // and recorder may still be null when the page receives "initCloudEngine successful".
        webView.registerHandler("initCloudEngine", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tinitCloudEngine");
                initCloudEngine();
                callback.onResult("initCloudEngine successful");
            }
        });

        // With null data the stored request is cleared and no reply is sent. Otherwise recording
        // starts and the callback is kept, so that the engine callback can answer it later with
        // the score.
        webView.registerHandler("startEngineForEnglishScore", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tstartEngineForEnglishScore");
                if (data == null) {
                    mTextScoreInfo = null;
                    return;
                }
                startEngineForEnglishScore(data.toString());
                mScoreResponseCallback = callback;
            }
        });

        // Stopping the recorder triggers onStopped, which ends the engine session. The score then
        // reaches the callback saved by startEngineForEnglishScore, not this handler's callback,
        // which is never answered.
        webView.registerHandler("stopEngineWithCallback", new WVJBWebView.WVJBHandler() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tstopEngineWithCallback");
                if (recorder != null) {
                    recorder.stop();
                }
            }
        });

        // This handler only logs. It neither stops the recorder nor answers the callback.
        webView.registerHandler("stopEngine", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tstopEngine");
            }
        });
        //作业结束，事件上报
        webView.registerHandler("finishedHomework", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tfinishedHomework");
                makeEvent();
            }
        });
        // Same as finishedHomework: both only call makeEvent, and neither answers the page.
        webView.registerHandler("finishedCmc", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tfinishedCmc");
                makeEvent();
            }
        });

        // 播放音频
        webView.registerHandler("playAudio", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object parameter, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:registerHandler handlerName:playAudio handler\tdata:" + parameter);
                // Null data or JSON that Gson turns into null is ignored without a reply.
                // Otherwise the id and URL from the Music object are passed to MusicHelper
                // together with the bridge callback.
                if (parameter == null) {
                    return;
                }
                String result = parameter.toString();
                MusicHelper.Music mMusic = mGson.fromJson(result, MusicHelper.Music.class);
                if (mMusic == null) {
                    return;
                }
                final String id = mMusic.id;
                final String url = mMusic.url;
                LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:registerHandler handlerName:playAudio handler\tid:" + id + "\turl:" + url);
                musicHelper.startPlayAudio(id, url, callback);
            }
        });

        // 关闭播放音频
        webView.registerHandler("stopAudio", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object parameter, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:registerHandler handlerName:stopAudio handler\tdata:" + parameter);
                if (parameter == null) {
                    return;
                }
                // Unlike playAudio, this handler gives the callback to nothing, so the page gets
                // no reply.
                String result = parameter.toString();
                MusicHelper.Music mMusic = mGson.fromJson(result, MusicHelper.Music.class);
                if (mMusic == null) {
                    return;
                }
                final String id = mMusic.id;
                final String url = mMusic.url;
                LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:registerHandler handlerName:stopAudio handler\tid:" + id + "\turl:" + url);
                musicHelper.stopPlayAudio(id, url);
            }
        });

        //回放了上次录音
        webView.registerHandler("replayLastRec", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\treplayLastRec");
                // Playback of the last take is allowed only when a recorder exists and is not
                // recording. isPlay records that playback started so that stopReplay stops the
                // recorder only in that state. Both handlers always reply.
                if (recorder != null && !recorder.isRunning()) {
                    recorder.playback();
                    isPlay = true;
                }
                callback.onResult("Response from replayLastRec");
            }
        });

        //停止回放了上次录音
        webView.registerHandler("stopReplay", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tstopReplay");
                if (recorder != null && isPlay) {
                    recorder.stop();
                    isPlay = false;
                }
                callback.onResult("Response from stopReplay");
            }
        });

        webView.registerHandler("startPlayOnlineMusic", new  WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tstartPlayOnlineMusic");

                // The VoiceInfo URL and loop flag are stored after playback is requested so
                // PlaybackListener can replay the same URL on completion. playNoteVoice does
                // nothing if something is already playing, but the stored URL and loop flag still
                // change.
                VoiceInfo voiceInfo = mGson.fromJson(data.toString(), VoiceInfo.class);
                playNoteVoice(voiceInfo.url);
                voiceUrl = voiceInfo.url;
                isLoop = voiceInfo.loop;
                callback.onResult("Response from startPlayOnlineMusic hahaha" );
            }
        });

        webView.registerHandler("resumePlayOnlineMusic", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tresumePlayOnlineMusic");
                // Resumes only when the player is not already playing, and always replies.
                if (!mPlayerAdapter.isPlaying()){
                    mPlayerAdapter.play();
                }
                callback.onResult("Response from resumePlayOnlineMusic hahaha" );
            }
        });

        webView.registerHandler("pausePlayOnlineMusic", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tpausePlayOnlineMusic");
                pauseVoice();
                callback.onResult("Response from pausePlayOnlineMusic hahaha" );
            }
        });

        webView.registerHandler("stopPlayOnlineMusic", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:handler\tstopPlayOnlineMusic");
                // The loop flag is cleared before releasing the player, so onPlaybackCompleted
                // cannot start the track again afterwards.
                isLoop = false;
                mPlayerAdapter.release();
                callback.onResult("Response from stopPlayOnlineMusic hahaha" );
            }
        });

        // Forwards the page's own log text to the native log. Null data is dropped and no reply is
        // sent.
        webView.registerHandler("h5Log", new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data,WVJBWebView.WVJBResponseCallback callback) {
                if (data == null) {
                    return;
                }
                LogUtil.i(TAG,"className:HomeworkActivity methodName:h5Log handler\t content:"+data.toString());
            }
        });

        // Page start, progress and finish events arrive in this activity's onPageStarted,
        // onProgressChanged and onPageFinished methods.
        webView.setWvjbWebviewListener(this);


        // 支持全屏播放视频
        webView.setWebChromeClient(new WebChromeClient() {
            // State for fullscreen HTML video. The view, its callback and the saved UI visibility
            // and orientation are set in onShowCustomView and restored or cleared in
            // onHideCustomView.
            protected FrameLayout mFullscreenContainer;
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;
            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;

            @Override
            public Bitmap getDefaultVideoPoster() {
                // A poster bitmap is decoded only while a custom fullscreen view is attached.
                // Otherwise null is returned and the WebView's default poster is used.
                if (mCustomView == null)
                    return null;
                return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
            }

            @Override
            public void onHideCustomView() {
                ((FrameLayout) HomeworkActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
                // The saved system UI flags and orientation are restored before the WebView's
                // callback is told the view is gone, and then the callback reference is dropped.
                this.mCustomView = null;
                HomeworkActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                HomeworkActivity.this.setRequestedOrientation(this.mOriginalOrientation);
                this.mCustomViewCallback.onCustomViewHidden();
                this.mCustomViewCallback = null;
            }
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
                // A second show request while a view is already attached hides the current one and
                // returns, so the new view is not displayed.
                if (this.mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                this.mCustomView = paramView;
                this.mCustomView.setBackgroundColor(Color.BLACK);
                // The current UI flags and orientation are captured before they are changed below,
                // and onHideCustomView puts these saved values back.
                this.mOriginalSystemUiVisibility = HomeworkActivity.this.getWindow().getDecorView().getSystemUiVisibility();
                this.mOriginalOrientation = HomeworkActivity.this.getRequestedOrientation();
                this.mCustomViewCallback = paramCustomViewCallback;
                ((FrameLayout) HomeworkActivity.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
                HomeworkActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
                HomeworkActivity.this.setRequestedOrientation(6);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:onProgressChanged\tnewProgress:" + newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:onPermissionRequest");
                if (request == null){
                    LogUtil.e(TAG, "className:HomeworkActivity methodName:onPermissionRequest request is  null");
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.i(TAG, "className:HomeworkActivity methodName:onPermissionRequest Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
                    String[] permissionContent = request.getResources();
                    LogUtil.i(TAG,"className:HomeworkActivity methodName:onPermissionRequest\tpermissionContent:" + Arrays.toString(permissionContent) + "\torigin:" + request.getOrigin());
                    if (isHomeworkOrigin(request.getOrigin())) {
                        request.grant(permissionContent);
                    } else {
                        request.deny();
                    }
                }
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                if (request == null){
                    LogUtil.e(TAG, "className:HomeworkActivity methodName:onPermissionRequestCanceled request is  null");
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.i(TAG, "className:HomeworkActivity methodName:onPermissionRequestCanceled Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
                    String permissionContent = Arrays.toString(request.getResources());
                    LogUtil.i(TAG,"className:HomeworkActivity methodName:onPermissionRequestCanceled\tpermissionContent:" + permissionContent);
                }
                super.onPermissionRequestCanceled(request);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:onConsoleMessage");
                if (consoleMessage != null){
                    LogUtil.i(TAG,"console:" + consoleMessage.sourceId() + ": Line "
                            + Integer.toString(consoleMessage.lineNumber()) + " : "
                            + consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:onReceivedTitle\ttitle:" + title);
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:shouldOverrideUrlLoading\turl:" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.e(TAG, "className:HomeworkActivity methodName:onReceivedError\terrorCode:" + errorCode + "\tdescription:" + description + "\tfailingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (error != null){
                    LogUtil.e(TAG,"className:WebViewHelper methodName:onReceivedSslError\terrorString:"+error.toString());
                }
                handler.cancel();
            }
        });
        LogUtil.i(TAG, "className:HomeworkActivity methodName:registerWebView\thomeworkUrl:" + homeworkUrl);
        // Every bridge handler is registered before the page is requested, so bridge calls made
        // while the page loads can be matched to a handler.
        webView.loadUrl(homeworkUrl);
        // The timer and the music player are created here, after loadUrl. The scoring and music
        // handlers use them, so those handlers depend on this method having finished.
        timerManagerUtil = new TimerManagerUtil();
        initPlayerAdapter();
    }
    /**
     * Accepts an origin only if its scheme and host match the homework URL ignoring case and its
     * port matches exactly. Uri.getPort gives -1 when no port is written, so an explicit port on
     * one side and none on the other fail the check. A null origin or an empty homework URL
     * returns false.
     */
    private boolean isHomeworkOrigin(Uri origin) {
        if (origin == null || TextUtils.isEmpty(homeworkUrl)) {
            return false;
        }
        Uri home = Uri.parse(homeworkUrl);
        return home.getScheme() != null && home.getScheme().equalsIgnoreCase(origin.getScheme())
                && home.getHost() != null && home.getHost().equalsIgnoreCase(origin.getHost())
                && home.getPort() == origin.getPort();
    }

    /**
     * The event code depends on type and source. For homework, source "2" saves "5" and source "1"
     * saves "105", both with zero positions. For go-out confirmation, source "1" saves "106" with
     * position and itemPosition. Every other combination, including the animation type, saves
     * nothing.
     */
    private void makeEvent(){
        //存事件
        LogUtil.i(TAG, "className:HomeworkActivity methodName:makeEvent\t");
        if (TYPE_HOMEWORK.equals(mType)){
            if ("2".equals(source)) {
                SaveEventsManager.getInstance().saveEvent(this, "5", classId, 0, source, 0);
            } else if ("1".equals(source)) {
                SaveEventsManager.getInstance().saveEvent(this, "105", classId, 0, source, 0);
            }
        } else if (TYPE_GO_OUT_CONFIRM.equals(mType)){
            if ("1".equals(source)){
                SaveEventsManager.getInstance().saveEvent(HomeworkActivity.this, "106", classId, position, source, itemPosition);
            }
        }
    }
    /**
     * Read from INTENT_TAG_POSITION, defaulting to -1, and used only by makeEvent.
     */
    private int position;

    /**
     * The PlaybackListener attached here is what lets looping work, because it is told when a
     * track finishes.
     */
    private void initPlayerAdapter() {
        MediaPlayerHolder mediaPlayerHolder = new MediaPlayerHolder(this);
        mediaPlayerHolder.setPlaybackInfoListener(new HomeworkActivity.PlaybackListener());
        mPlayerAdapter = mediaPlayerHolder;
    }

    /**
     * Of its callbacks, only completion does anything. Position, state and duration changes are
     * ignored.
     */
    public class PlaybackListener extends PlaybackInfoListener {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public void onPositionChanged(int position) {
        }

        @Override
        public void onSateChanged(int state) {
        }

        @Override
        public void onPlaybackCompleted() {
            // The player is released on every completion. When the page asked for a loop, the
            // stored voiceUrl is then loaded and played again from the start.
            mPlayerAdapter.release();
            if (isLoop){
                playNoteVoice(voiceUrl);
            }
        }

        @Override
        public void onDurationChanged(int duration) {
        }
    }
    /**
     * voiceUrl and isLoop are written by startPlayOnlineMusic and read on completion, and
     * stopPlayOnlineMusic resets isLoop.
     */
    private String voiceUrl;
    private Boolean isLoop = false;

    /**
     * Parses the request, then records to a new file named after the current time in milliseconds,
     * under a record folder in the engine helper's files directory, for example
     * <filesDir>/record/<millis>.wav. The engine session itself starts in
     * recorderCallback.onStarted.
     */
    private void startEngineForEnglishScore(String info) {
        mTextScoreInfo = mGson.fromJson(info, TextScoreInfo.class);
        String filePath = AIEngineHelper.getFilesDir(getApplicationContext()).getPath();
        String audioFilePath = filePath + "/record/" + System.currentTimeMillis() + ".wav";
        recorder.start(audioFilePath, recorderCallback);

        // The timer is torn down and re-initialised before each take, so the one-shot stop
        // scheduled in onStarted belongs to the new session.
        timerManagerUtil.destroy();
        timerManagerUtil.init();
    }


    /**
     * Only loads and plays when nothing is playing, so a start request during playback keeps the
     * current track.
     */
    private void playNoteVoice(String voiceUrl) {
        if (!mPlayerAdapter.isPlaying()){
            mPlayerAdapter.loadUrl(voiceUrl);
            mPlayerAdapter.play();
        }
    }

    /**
     * 初始化chivox云共享服务
     */
    private void initCloudEngine() {
        // Runs on the single worker thread. The engine handle is created only while it is still 0
        // and the recorder only while it is null, so repeated calls from the page reuse both.
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "className:HomeworkActivity methodName:run\tengine:" + engine);
                if (engine == 0) {
                    String provisionPath = AIEngineHelper.extractResourceOnce(getApplicationContext(), "aiengine.provision", false);
                    String path = AIEngineHelper.getFilesDir(getApplicationContext()).getPath();
                    LogUtil.i(TAG, "className:HomeworkActivity methodName:run\tprovisionPath:" + provisionPath + "\tpath:" + path);
                    // The engine config is a JSON string that disables profiling with a log path
                    // in the files directory and carries the key pair from ConstantUtil, the
                    // extracted provision file path and the cloud server address.
                    String cfg = String.format("{ \"prof\":{\"enable\":0, \"output\":\"" + path + "/log.log\"}, "
                                    + "\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"wss://cloud.chivox.com:443\"}}",
                            ConstantUtil.chivox_appKey, ConstantUtil.chivox_secretKey, provisionPath);
                    engine = AIEngine.aiengine_new(cfg, getApplicationContext());
                    LogUtil.i(TAG, "className:HomeworkActivity methodName:run\tengine:" + engine);
                }

                if (recorder == null) {
                    recorder = new AIRecorder();
                }
            }
        });
    }

    /**
     * The pool has one thread, so queued jobs run one at a time in the order submitted.
     */
    public void runOnWorkerThread(Runnable runnable) {
        workerThread.execute(runnable);
    }

    /**
     * Recorder lifecycle bridged to the engine. onStarted opens a session and arms the length
     * timer, onData feeds each audio chunk, and onStopped ends the session so the result can
     * arrive.
     */
    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {
        @Override
        public void onStarted() {

            // Without a parsed request no engine session opens and no timer is armed, so the
            // recording runs until something else stops it.
            if (mTextScoreInfo == null) {
                return;
            }
            String refText = mTextScoreInfo.text;
            String coreType = "";
            // Type 0 maps to word scoring, 1 to sentence scoring and 2 to the prediction exam
            // core. Any other type leaves coreType as an empty string in the request.
            if (mTextScoreInfo.type == 0) {
                coreType = "en.word.score";
            } else if (mTextScoreInfo.type == 1) {
                coreType = "en.sent.score";
            } else if (mTextScoreInfo.type == 2) {
                coreType = "en.pred.exam";
            }
            int rank = 100;
            // The engine writes the session token into this buffer. The loop below finds the first
            // zero byte to get its length, so if 20 characters are followed by a zero the token is
            // 20 bytes long, and with no zero all 64 bytes are used.
            byte[] id = new byte[64];
            // The request is built by string concatenation. It describes mono WAV at 16000 Hz with
            // 2 bytes per sample, the user id, the chosen core type, the page's reference text and
            // rank 100.
            String param = "{\"coreProvideType\": \"cloud\", \"app\": {\"userId\": \""
                    + UserProfileManger.getInstance().getId() + "\"}, \"audio\": {\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, \"sampleRate\": 16000}, "
                    + "\"request\": {\"coreType\": \"" + coreType + "\",\"refText\":\"" + refText + "\", \"attachAudioUrl\": 1,\"rank\": " + rank + "}}";
            int err = AIEngine.aiengine_start(engine, param, id, callback, HomeworkActivity.this);
            Log.d(TAG, "engine start: " + err);
            Log.d(TAG, "engine param: " + param);
            Log.d(TAG, "id: " + id);
            int length;
            for (length = 0; length < id.length; length++) {
                if (id[length] == 0) {
                    break;
                }
            }
            Log.d(TAG, "token id: " + new String(id, 0, length));
            // 录音时长到达后强制停止录音
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TimerManagerUtil.TimerTaskWrapper timerTaskWrapper = new TimerManagerUtil.TimerTaskWrapper(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, ">>>>>>>>>>>> current thread:" + Thread.currentThread().getName() + ">>>>>>>>>>>> interval = "
                                    + (System.currentTimeMillis() - startTime));
                            Message message = new Message();
                            message.what = 0;
                            uiHandler.sendMessage(message);
                        }
                    });
                    startTime = System.currentTimeMillis();
                    LogUtil.i(TAG, "className:HomeworkActivity methodName:run\tmTextScoreInfo.duration:" + mTextScoreInfo.duration);
                    timerManagerUtil.scheduleOneShot(timerTaskWrapper, mTextScoreInfo.duration * 1000);
                }
            });
        }

        // Ends the engine session once recording stops, whatever the cause, and marks when waiting
        // for the result began so the callback can log the delay.
        @Override
        public void onStopped() {
            AIEngine.aiengine_stop(engine);
            waitStartTime = System.currentTimeMillis();

            Log.d(TAG, "engine stopped");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onData(byte[] data, int length) {
            AIEngine.aiengine_feed(engine, data, length);
        }
    };
    /**
     * Only JSON messages are handled. The raw result is wrapped as the data field of {"success":
     * true, "code": 0, "data": ...}, so a result of {"a":1} becomes
     * {"success":true,"code":0,"data":{"a":1}}. If the result is not valid JSON, the exception is
     * caught and the page gets no reply.
     */
    private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback() {
        @Override
        public int run(byte[] id, int type, byte[] data, int size) {

            if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                Log.d(TAG, "call back token id: " + new String(id));

                String result = new String(data, 0, size).trim();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject("{\"success\": " + true + ",\"code\": " + 0 + ",\"data\": " + result + "}");

                    // A result can arrive while the recorder is still running, and in that case it
                    // is stopped here.
                    if (recorder.isRunning()) {
                        recorder.stop();
                    }
                    waitEndTime = System.currentTimeMillis();
                    Log.d(TAG, "wait time for result: " + (waitEndTime - waitStartTime));
                    final JSONObject json = jsonObject;
                    // The engine calls back on its own thread, so the result is posted to the UI
                    // thread before the saved bridge callback is invoked. It always returns 0 to
                    // the engine.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, json.toString());
                            mScoreResponseCallback.onResult(json);
                        }
                    });
                } catch (JSONException exception) {

                }
            }
            return 0;
        }
    };
    /**
     * startTime only feeds the timer's log line. waitStartTime and waitEndTime only measure the
     * delay between stopping and receiving the result.
     */
    private long startTime;
    private long waitStartTime;
    private long waitEndTime;
    private boolean isPlay = false;
    private MusicHelper musicHelper;
    /**
     * The loading animation starts before the WebView exists. The WebView is created in code,
     * inserted at index 0 so the other children stay above it, and kept invisible until the first
     * page finishes.
     */
    private void initView() {
        musicHelper = new MusicHelper();
        ivGif = findViewById(R.id.iv_gif);
        ivGif.setImageResource(R.drawable.anim_homework_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivGif.getDrawable();
        animationDrawable.start();
        clRoot = findViewById(R.id.cl_root);
        ivProgressBg = findViewById(R.id.iv_progress_bg);
        ivPorgress = findViewById(R.id.iv_progress);
        frameLayout = findViewById(R.id.fragment_content);
        homeworkProgressView = findViewById(R.id.home_progress_view);
        // The progress view gets the background, bar and animation images so that setProgress can
        // update them.
        homeworkProgressView.setView(ivProgressBg, ivPorgress, ivGif);

        webView = new WVJBWebView(this);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParam);
        frameLayout.addView(webView, 0);
        webView.setVisibility(View.INVISIBLE);


        // Turning off the user-gesture requirement, available from API 17, lets the page start
        // media without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        ivMobileBack = findViewById(R.id.iv_mobile_back);
        ivPadBack = findViewById(R.id.iv_pad_back);
        ivAnimationBack = findViewById(R.id.iv_animation_back);
        //注意顺序，先设置是否可见，再根据布局宽高比例进行读整自己的位置。
        setBackButton();
        resetBackButton();
        resetAnimationBackButton();
        setGif();
    }

    /**
     * A pad always shows only the pad button. On a phone, homework shows the mobile button, the
     * animation class shows the animation button and go-out confirmation shows the pad button. An
     * unknown type on a phone hides the pad button and leaves the other two as the layout set
     * them.
     */
    private void setBackButton() {
        //如果是宽屏，直接设置显示pad回退按钮。 mType，表明是否是动画课堂，“0” 为普通课堂 “1”为动画课堂
        if (MyApplication.getInstance().isPad()){
            ivAnimationBack.setVisibility(View.GONE);
            ivMobileBack.setVisibility(View.GONE);
            ivPadBack.setVisibility(View.VISIBLE);

        } else {//当前设备是手机
            ivPadBack.setVisibility(View.GONE);
            if(TYPE_HOMEWORK.equals(mType)){ //普通课堂
                ivMobileBack.setVisibility(View.VISIBLE);
                ivAnimationBack.setVisibility(View.GONE);
            } else if (TYPE_ANIMATION_CLASS.equals(mType)){ //动画课堂
                ivAnimationBack.setVisibility(View.VISIBLE);
                ivMobileBack.setVisibility(View.GONE);
            } else if (TYPE_GO_OUT_CONFIRM.equals(mType)){
                ivAnimationBack.setVisibility(View.GONE);
                ivMobileBack.setVisibility(View.GONE);
                ivPadBack.setVisibility(View.VISIBLE);
            }
        }

        ivMobileBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ivPadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ivAnimationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * 按屏幕宽高重新计算返回按钮的大小和位置
     */
    private void resetBackButton(){

        // The button is sized from the screen width and its top margin from the height, with casts
        // truncating the results. A 1920 by 1080 screen gives a side of 92 and a margin of 10.
        double initWidth = width * 1.0;

        double initHeight = height * 1.0;

        // The cast requires ivMobileBack's layout params to be RelativeLayout params, so the
        // button's parent in the layout must be a RelativeLayout.
        ViewGroup.MarginLayoutParams linearParams =(RelativeLayout.LayoutParams) ivMobileBack.getLayoutParams();
        linearParams.width=(int)(initWidth*0.048);// 控件的宽强制设成占比0.048
        linearParams.height=(int)(initWidth*0.048);//控件的高强制设成占比0.048
        linearParams.topMargin=(int)(initHeight*0.010);//控件的上边距强制设成占比0.010
        ivMobileBack.setLayoutParams(linearParams);
    }
    /**
     * Both the size and the margin follow the height. At 1080 the side is 162 (1080 × 0.15) and
     * the margin is 23 (23.76 truncated).
     */
    private void resetAnimationBackButton() {

        double initHeight = height * 1.0;


        ViewGroup.MarginLayoutParams linearParams =(RelativeLayout.LayoutParams) ivAnimationBack.getLayoutParams();
        linearParams.width=(int)(initHeight*0.15);// 控件的宽强制设成占比0.15
        linearParams.height=(int)(initHeight*0.15);//控件的高强制设成占比0.15
        linearParams.topMargin=(int)(initHeight*0.022);//控件的上边距强制设成占比0.022
        ivAnimationBack.setLayoutParams(linearParams);
    }

    @Override
    public boolean isNeedPermissionRequest() {
        return true;
    }

    @Override
    public void onBackPressed() {
        String hint = "";
        if(TYPE_HOMEWORK.equals(mType)){ //普通课堂
            hint = getString(R.string.string_h5_homework);
        } else if (TYPE_ANIMATION_CLASS.equals(mType)){ //动画课堂
            hint = getString(R.string.string_h5_animation);

        }else if (TYPE_GO_OUT_CONFIRM.equals(mType)){
            hint = getString(R.string.string_h5_go_out_confirm);
        }

        showDialog(
                getString(R.string.dialog_title_warn)
                , hint
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseResource();
                        finish();
                    }
                }
                , getString(R.string.dialog_confirm)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
                , getString(R.string.dialog_cancel)
                , true);
    }
    /**
     * Detaching the WebView from its parent comes first, then loading stops, JavaScript is turned
     * off, history and views are cleared and the view is destroyed. A failure in destroy is logged
     * so the rest of the teardown still runs.
     */
    private void releaseResource() {

        //先将webView从父容器中移除

        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        try {
            webView.destroy();
        } catch (Exception exception) {
            LogUtil.e(TAG, "className:JsBridgeActivity methodName:onDestroy\t" + LogUtil.getStackTraceString(exception));
        }
        ivGif.clearAnimation();
        // This is the only EventBus unregistration, so it happens only when the user confirms
        // quitting.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        LogUtil.i(TAG, "className:HomeworkActivity methodName:onProgressChanged\tnewProgress:" + newProgress);
        if (isFirstLoad) {
            homeworkProgressView.setProgress(newProgress);
        }

    }

    @Override
    public void onPageStarted(WebView view, String url) {
        LogUtil.i(TAG, "className:HomeworkActivity methodName:onPageStarted\turl:" + url);
        // At the start of the first load the bar is reset to 0.
        if (isFirstLoad) {
            homeworkProgressView.setProgress(0);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.i(TAG, "className:HomeworkActivity methodName:onPageFinished\turl:" + url);
        if (isFirstLoad) {
            clRoot.setVisibility(View.GONE);
            homeworkProgressView.setProgress(100);
            ivGif.setVisibility(View.GONE);
            isFirstLoad = false;
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses only while playing, so a pause request while idle changes nothing.
     */
    private void pauseVoice()  {
        if (mPlayerAdapter.isPlaying()){
            mPlayerAdapter.pause();
        }
    }

    private void setGif() {
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isChangingConfigurations() || !mPlayerAdapter.isPlaying()) {
            mPlayerAdapter.release();
        }
    }

    /**
     * A null event is logged and ignored. The animation class ignores backgrounding. Any other
     * type shows the quit confirmation when the app goes to the background, instead of finishing
     * at once.
     */
    public void onEvent(EventApplicationBackground eventApplicationBackground){
        if (eventApplicationBackground == null){
            LogUtil.e(TAG, "className:HomeworkActivity methodName:onEvent\teventApplicationBackground is null");
            return;
        }
        boolean isBackground = eventApplicationBackground.isBackground;
        //如果是动画课堂，切到后台不结束
        if (TYPE_ANIMATION_CLASS.equals(mType)){
            return;
        }
        if (isBackground){
            onBackPressed();
        }
    }


    /**
     * EventEyeClose：隐藏底部虚拟按键和导航条
     */
    public void onEvent (EventEyeClose eventEyeClose){
        // A null event is only logged, and the navigation bar is hidden again in every case.
        if (eventEyeClose == null ){
            LogUtil.e(TAG, "className:HomeworkActivity methodName:onEvent\teventEyeClose is null");
        }
        hideNavigationBar();
    }
    /**
     * Message 0 comes from the recording-length timer and stops the recorder on this handler's
     * thread, which leads to onStopped ending the engine session. Other message codes are ignored.
     */
    public class UIExciseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) { //0: 录音时长到达，停止录音
                Log.i(TAG, ">>>>>>>>>>>> current thread:" + Thread.currentThread().getName() + "  >> update ui");
                recorder.stop();
            }
        }
    }

}
