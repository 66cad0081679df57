/*
 * Runs a timed micro-class screen on BaseIntervalActivity: it reads class details from the
 * launching intent and reports completion when the 480-tick timer ends. A source of "2" goes to
 * saveMakeUpEvents, and its result is broadcast as an EventMakeup to EventBus subscribers and to
 * CourseModule. Any other source goes through SaveEventsManager instead. Pressing back logs a
 * leave event before the activity finishes.
 */
package com.vellerel.landiclassplatform.base;

import android.os.Bundle;

import com.vellerel.landiclassplatform.entity.MakeupEventsEntity;
import com.vellerel.landiclassplatform.event.EventMakeup;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.tool.SaveEventsManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

public class BaseMicroActivity extends BaseIntervalActivity {

    private static final String TAG = "BaseMicroActivity";

    public static final String MICRO_MID = "mid";
    public static final String MICRO_POSITION = "MICRO_POSITION";
    public static final String MICRO_ITEM_POSITION = "MICRO_ITEM_POSITION";
    public static final String MICRO_CLASS_ID = "MICRO_CLASS_ID";
    public static final String MICRO_IS_MAKEUP = "MICRO_IS_MAKEUP";
    public static final String MICRO_SOURCE = "MICRO_SOURCE";

    protected String mid, classId, source;
    private int makeupPosition, makeupItemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already started the timer, but the first tick comes only after
        // timeInterval, so the extras below are read before it. Missing int extras default to -1.
        super.onCreate(savedInstanceState);
        mid = getIntent().getStringExtra(MICRO_MID);
        classId = getIntent().getStringExtra(BaseMicroActivity.MICRO_CLASS_ID);
        makeupPosition = getIntent().getIntExtra(BaseMicroActivity.MICRO_POSITION, -1);
        makeupItemPosition = getIntent().getIntExtra(BaseMicroActivity.MICRO_ITEM_POSITION, -1);
        source = getIntent().getStringExtra(BaseMicroActivity.MICRO_SOURCE);
        LogUtil.i(TAG, "className:" + TAG + " methodName:onCreate" + "\t" + "source:" + source);
    }

    private void sendToServerMicroFinish() {
        LogUtil.i(TAG, "className:" + TAG + " methodName:sendToServerMicroFinish" + "\t");
        // "2".equals also handles a null source, which takes the SaveEventsManager path.
        if ("2".equals(source)) {
            makeupMicroSaveEvents();
        } else {
            SaveEventsManager.getInstance().saveEvent(this, "100", classId, makeupPosition, source, makeupItemPosition);
        }
    }


    private void makeupMicroSaveEvents() {
        Apis.getInstance().saveMakeUpEvents(this, "1", classId,
                new AsyncHttpClientUtil.RestResponseHandler<MakeupEventsEntity>() {
                    @Override
                    public void onSuccess(MakeupEventsEntity entity) {
                        // Nothing is posted when the response or its data is missing, so listeners
                        // hear only about saves that returned data.
                        if (entity == null) return;
                        MakeupEventsEntity.Data data = entity.data;
                        if (data == null) return;
                        EventMakeup eventMakeup = new EventMakeup();
                        eventMakeup.position = makeupPosition;
                        eventMakeup.itemPosition = makeupItemPosition;
                        eventMakeup.classId = classId;
                        eventMakeup.source = source;
                        eventMakeup.type = "1";
                        // isFinish is set to true only for status "1"; otherwise it keeps the
                        // default of EventMakeup.
                        if ("1".equals(data.status)) {
                            eventMakeup.isFinish = true;
                        }
                        EventBus.getDefault().post(eventMakeup);
                        // The same event object goes both to EventBus subscribers and to
                        // CourseModule.
                        CourseModule.eventMakeup(eventMakeup);
                    }
                });
    }


    @Override
    public void onTimeFinish() {
        sendToServerMicroFinish();
    }

    @Override
    public void onBackPressed() {
        // The leave event is logged before super.onBackPressed finishes the activity.
        LogUtil.getDataUtil().dataMicroClassLeave(classId, mid, source);
        super.onBackPressed();
    }

    @Override
    public int getTotalTime() {
        // 480 ticks at the default 1000 ms interval, about eight minutes.
        return 480;
    }
}
