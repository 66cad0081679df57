/*
 * Hosts a web preview page in a BridgeWebView whose scripts call native handlers to quit, play
 * audio and stop audio. Back presses and the close button go through one reusable confirmation
 * dialog before finishing. When the interval base class reports the timer finished, an event is
 * saved whose code depends on the source extra. onDestroy detaches and tears down the web view,
 * then releases MusicHelper.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseIntervalActivity;
import com.vellerel.landiclassplatform.tool.SaveEventsManager;
import com.vellerel.landiclassplatform.tool.music.MusicHelper;
import com.vellerel.landiclassplatform.tool.web.WebViewHelper;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.web.BridgeHandler;
import com.vellerel.landiclassplatform.widgets.web.BridgeWebView;
import com.vellerel.landiclassplatform.widgets.web.CallBackFunction;

public class InteractivePreviewActivity extends BaseIntervalActivity implements View.OnClickListener {

    private static final String TAG = "InteractivePreviewActivity";

    /**
     * initView appends "&native=1" straight onto this value, so the URL is expected to carry a
     * query already; a null extra becomes the text "null&native=1".
     */
    public static final String TAG_HTML_URL = "TAG_HTML_URL";

    /**
     * These extras are passed unchanged to SaveEventsManager; a missing position or item position
     * defaults to -1.
     */
    public static final String TAG_SOURCE = "SOURCE";
    public static final String TAG_POSITION = "POSITION";
    public static final String TAG_CLASS_ID = "CLASS_ID";
    public static final String TAG_ITEM_POSITION = "ITEM_POSITION";

    private BridgeWebView webView;
    private String htmlUrl;

    private ImageView ivClose;
    private RelativeLayout rlRoot;

    private AlertDialog dialog;

    private String source;
    private int position;
    private String classId;
    private int itemPosition;

    private MusicHelper musicHelper;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_interactive_preview);
        musicHelper = new MusicHelper();
        htmlUrl = getIntent().getStringExtra(TAG_HTML_URL);
        source = getIntent().getStringExtra(TAG_SOURCE);
        position = getIntent().getIntExtra(TAG_POSITION, -1);
        classId = getIntent().getStringExtra(TAG_CLASS_ID);
        itemPosition = getIntent().getIntExtra(TAG_ITEM_POSITION, -1);
        gson = new GsonBuilder().setPrettyPrinting().create();
        LogUtil.i(TAG, "className:JsBridgeActivity methodName:onCreate" + "\thtmlUrl:" + htmlUrl);
        initView();
    }

    @Override
    public int getTotalTime() {
        return 0;
    }

    @Override
    public void onTimeFinish() {
        makeEvent();
    }

    /**
     * Source "2" saves event "4", "1" saves "102" and "3" saves "202". A null source or any other
     * value saves nothing, and calling equals on the literal avoids a null check.
     */
    private void makeEvent() {
        if ("2".equals(source)) {
            SaveEventsManager.getInstance().saveEvent(this, "4", classId, position, source, itemPosition);
        } else if ("1".equals(source)) {
            SaveEventsManager.getInstance().saveEvent(this, "102", classId, position, source, itemPosition);
        } else if ("3".equals(source)) {
            SaveEventsManager.getInstance().saveEvent(this, "202", classId, position, source, itemPosition);
        }
    }

    private void initView() {
        rlRoot = findViewById(R.id.rl_root);
        // Created in code and inserted at index 0, so it sits beneath the close button in drawing
        // order while filling rlRoot.
        webView = new BridgeWebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        rlRoot.addView(webView, 0);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        // The helper instance is not kept; only what its constructor does to webView is used.
        new WebViewHelper(webView, this);
        htmlUrl += "&native=1";
        LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:initView" + "\thtmlUrl:" + htmlUrl);
        webView.loadUrl(htmlUrl);
        registerJsCallJavaMethod();
    }


    private void registerJsCallJavaMethod() {
        // Closes at once, without the confirmation dialog that Back and the close button show.
        webView.registerHandler("quitController", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i(TAG, "className:JsBridgeActivity methodName:handler" + "\tfinish preview");
                finish();
            }

        });
        webView.registerHandler("playAudio", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:registerHandler" + " handlerName:" + "playAudio" + " handler" + "\tdata:" + data);
                MusicHelper.Music music;
                // Malformed JSON is logged and the call is dropped. Null data makes Gson return
                // null, which the check below also drops.
                try {
                    music = gson.fromJson(data, MusicHelper.Music.class);
                } catch (JsonSyntaxException e) {
                    LogUtil.e(TAG, "className:InteractivePreviewActivity methodName:registerHandler" + " handlerName:" + "playAudio" + "\t" + LogUtil.getStackTraceString(e));
                    return;
                }
                if (music == null) {
                    return;
                }
                String id = music.id;
                String url = music.url;
                LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:registerHandler" + " handlerName:" + "playAudio" + " handler" + "\tid:" + id + "\turl:" + url);
                // The bridge callback goes to MusicHelper, which can then answer the page itself.
                musicHelper.startPlayAudio(id, url, function);
            }
        });
        webView.registerHandler("stopAudio", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:registerHandler" + " handlerName:" + "stopAudio" + " handler" + "\tdata:" + data);
                MusicHelper.Music music;
                try {
                    music = gson.fromJson(data, MusicHelper.Music.class);
                } catch (JsonSyntaxException e) {
                    LogUtil.e(TAG, "className:InteractivePreviewActivity methodName:registerHandler" + " handlerName:" + "stopAudio" + "\t" + LogUtil.getStackTraceString(e));
                    return;
                }
                if (music == null) {
                    return;
                }
                String id = music.id;
                String url = music.url;
                LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:registerHandler" + " handlerName:" + "stopAudio" + " handler" + "\tid:" + id + "\turl:" + url);
                // No callback is passed here, so this handler sends no reply to the page.
                musicHelper.stopPlayAudio(id, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it only opens the confirmation dialog.
        showLeftDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (webView != null) {
            // 先从父布局移除，再销毁
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            // Loading is stopped and JavaScript disabled before clearing and destroying, so the
            // page can make no further bridge calls. An exception from destroy is logged, and
            // cleanup continues with the music helper.
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Exception e) {
                LogUtil.e(TAG, "className:JsBridgeActivity methodName:onDestroy" + "\t" + LogUtil.getStackTraceString(e));
            }
        }

        if (musicHelper != null) {
            LogUtil.i(TAG, "className:InteractivePreviewActivity methodName:onDestroy musicHelper release source");
            // Releases audio that playAudio handlers may have started.
            musicHelper.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        showLeftDialog();
    }

    /**
     * The dialog is built once and reused. Confirm dismisses it and finishes the activity; cancel
     * only dismisses it.
     */
    private void showLeftDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(getString(R.string.dialog_title_warn))
                    .setMessage("正在预习中，是否确认退出哦~")
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
        }
        // Shows the dialog only if the activity passes the validity check and the dialog is not
        // already visible, so repeated presses do not stack dialogs.
        if (ActivityValidateUtil.isValideta(this) && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
