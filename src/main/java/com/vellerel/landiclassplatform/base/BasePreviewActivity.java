/*
 * Base activity for handout previews, with subclasses supplying the fragment currently on screen.
 * onCreate reads the class, item and position extras, parses the preview JSON with Gson, logs
 * entry and starts a main-thread heartbeat. Every 10 s the heartbeat inspects that fragment and
 * reports an event id, a module URL and a page number, unless the app is judged to be in the
 * background. onTimeFinish turns the source extra into a saved event. Back press logs the exit and
 * stops the heartbeat, and onDestroy also stops it.
 */
package com.vellerel.landiclassplatform.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.fragment.PreviewMobileAudioContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewMobileContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewMobileMaterialFragment;
import com.vellerel.landiclassplatform.fragment.PreviewMobileVideoContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewPadAudioContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewPadContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewPadMaterialFragment;
import com.vellerel.landiclassplatform.fragment.PreviewPadVideoContentFragment;
import com.vellerel.landiclassplatform.tool.SaveEventsManager;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 预览讲义基类
 */
public abstract class BasePreviewActivity extends BaseIntervalActivity{

    private static final String TAG = "BasePreviewActivity";

    /**
     * Intent extra keys; of these, onCreate reads only source, class_id, mid, position,
     * item_position and the pad-data JSON.
     */
    public static final String TAG_SOURCE = "source";
    public static final String TAG_DATA_CLASS_ID = "class_id";
    /**
     * 微课或素材id
     */
    public static final String TAG_DATA_MID = "mid";
    public static final String TAG_POSITION = "position";
    public static final String TAG_PDF_URL = "pdfurl";
    public static final String TAG_IS_RN = "IS_FROM_RN";
    public static final String TAG_PREVIEW_FROM_RN = "TAG_PREVIEW_FROM_RN";
    public static final String TAG_PREVIEW_PAD_DATA = "TAG_PREVIEW_PAD_DATA";
    public static final String TAG_ITEM_POSITION = "item_position";
    protected Gson gson;
    protected String source;
    protected String classId;
    protected String mid;
    /**
     * Both stay -1 when the caller omits the extra, and both are passed unchanged to saveEvent.
     */
    protected int position,itemPosition;
    /**
     * Null when the JSON extra is absent, because Gson returns null for a null string.
     */
    protected PreviewOldMaterialsEntity.Data previewData;

    public static final int WHAT_PREVIEW_HEARTBEAT_INTERVAL_TIME = 1;
    /**
     * Heartbeat period in milliseconds: 10 * 1000 = 10 000.
     */
    public static final int PREVIEW_LOG_INTERVAL = 10 * 1000;
    /**
     * Bound to the main looper, so enterPreviewClass and every fragment getter it calls run on the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_PREVIEW_HEARTBEAT_INTERVAL_TIME){
                enterPreviewClass();
                // Reschedules after each run, so the heartbeat repeats every 10 s until its
                // callbacks are removed in onBackPressed or onDestroy.
                mHandler.sendEmptyMessageDelayed(WHAT_PREVIEW_HEARTBEAT_INTERVAL_TIME,PREVIEW_LOG_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        Intent intent = getIntent();
        source = intent.getStringExtra(TAG_SOURCE);
        classId = intent.getStringExtra(TAG_DATA_CLASS_ID);
        mid = intent.getStringExtra(TAG_DATA_MID);
        position = intent.getIntExtra(TAG_POSITION,-1);
        itemPosition = intent.getIntExtra(TAG_ITEM_POSITION,-1);
        //预览数据
        String json = intent.getStringExtra(TAG_PREVIEW_PAD_DATA);
        // Malformed JSON makes Gson throw here and onCreate does not complete, so no heartbeat is
        // started.
        previewData = gson.fromJson(json,PreviewOldMaterialsEntity.Data.class);
        //进入预览类日志
        LogUtil.getDataUtil().dataVideoPreviewClassEnter(classId,mid,source);
        // Queues the first heartbeat at once; the handler then repeats it every
        // PREVIEW_LOG_INTERVAL.
        mHandler.sendEmptyMessage(WHAT_PREVIEW_HEARTBEAT_INTERVAL_TIME);
    }

    public void enterPreviewClass(){
        // With no fragment yet, this tick reports nothing, but the handler still schedules the
        // next one.
        Fragment f = getLastFragment();
        if(f == null) {
            return;
        }
        checkCurrentFragment(f);
    }

    /**
     * 获得当前fragment
     */
    public abstract Fragment getLastFragment();

    /**
     * 检查当前Fragment
     */
    private void checkCurrentFragment(Fragment f) {
        // These defaults (empty strings, 0) are reported when the fragment matches none of the
        // checks below.
        String eventId = "";
        String moduleId = "";
        int isSucc = 0;

        // The checks are independent ifs, so a fragment that is an instance of several listed
        // types takes the values of the last matching check.
        if(f instanceof PreviewPadContentFragment) {
            eventId = "041";
        }

        if(f instanceof PreviewPadMaterialFragment) {
            // For material fragments the page number travels in the isSucc slot; page 3 is
            // reported as isSucc = 3.
            int page = ((PreviewPadMaterialFragment) f).getPage();
            String url = ((PreviewPadMaterialFragment) f).getPrevMdl();
            eventId = "042";
            moduleId = url;
            isSucc = page;
        }

        if(f instanceof PreviewPadAudioContentFragment) {
            // Audio and video fragments supply only a URL, so isSucc stays 0 for them.
            String url = ((PreviewPadAudioContentFragment) f).getCurrentAudioUrl();
            eventId = "044";
            moduleId = url;
        }

        if(f instanceof PreviewPadVideoContentFragment) {
            String url = ((PreviewPadVideoContentFragment) f).getCurrentVideoUrl();
            eventId = "043";
            moduleId = url;
        }

        if(f instanceof PreviewMobileContentFragment) {
            eventId = "041";
        }

        if(f instanceof PreviewMobileMaterialFragment) {
            int page = ((PreviewMobileMaterialFragment) f).getPage();
            String url = ((PreviewMobileMaterialFragment) f).getPrevMdl();
            eventId = "042";
            moduleId = url;
            isSucc = page;
        }

        if(f instanceof PreviewMobileAudioContentFragment) {
            String url = ((PreviewMobileAudioContentFragment) f).getCurrentAudioUrl();
            eventId = "044";
            moduleId = url;
        }

        if(f instanceof PreviewMobileVideoContentFragment) {
            String url = ((PreviewMobileVideoContentFragment) f).getCurrentVideoUrl();
            eventId = "043";
            moduleId = url;
        }

        // Runs after the fragment is inspected; when this returns early, nothing is sent, but the
        // heartbeat keeps rescheduling.
        final boolean isBackground = !DeviceUtil.isScreenOnAndInApplication();
        LogUtil.i("BasePreviewActivity","className:BasePreviewActivity methodName:checkCurrentFragment" +
                "\tscreenOnAndInApplication:" + !isBackground);

        if(isBackground) {
            return;
        }

        LogUtil.getAliLogDataUtil().enterPreviewClass(this,classId,moduleId,eventId,isSucc);
    }

    @Override
    public void onTimeFinish() {
        // Timer callback from the interval base class; it only records the source-specific event.
        makeEvent();
    }

    private void makeEvent(){
        LogUtil.i("BasePreviewActivity","className:" + getClass().getSimpleName() + " methodName:makeEvent" +
                "\tsource:" + source);
        // Maps source "2" to event "3", "1" to "101" and "3" to "201"; any other value, including
        // null, saves nothing because equals is called on the literal.
        if ("2".equals(source)){
            SaveEventsManager.getInstance().saveEvent(this,"3",classId,position,source,itemPosition);
        } else if ("1".equals(source)){
            SaveEventsManager.getInstance().saveEvent(this,"101",classId,position,source,itemPosition);
        } else if ("3".equals(source)){
            SaveEventsManager.getInstance().saveEvent(this,"201",classId,position,source,itemPosition);
        }
    }

    @Override
    public int getTotalTime() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        //离开预览类日志
        LogUtil.i("BasePreviewActivity","className:" + getClass().getSimpleName() + " methodName:onBackPressed"
                + getClass().getSimpleName());
        // The leave log is written only on back press; a destroy by any other route skips it.
        LogUtil.getDataUtil().dataVideoPreviewClassLeave(classId,mid,source);
        if (mHandler != null){
            // A null token clears every pending heartbeat, so no report runs after this point.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
