/*
 * Saves a lesson event to the server and broadcasts the result. saveEvent maps the type with
 * checkRealType and sends it with the class id through Apis.saveLessonEvents. On success it builds
 * one EventSaveEvent and hands it both to the default EventBus and to CourseModule. On failure it
 * only runs the base failure handling and logs the error. The single instance holds no state, so
 * concurrent calls do not interfere.
 */
package com.vellerel.landiclassplatform.tool;

import android.content.Context;

import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.LessonEventEntity;
import com.vellerel.landiclassplatform.event.EventSaveEvent;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

public class SaveEventsManager {

    private static final String TAG = "SaveEventsManager";

    private SaveEventsManager(){
    }

    public static SaveEventsManager getInstance(){
        return Singleton.INSTANCE;
    }

    //静态内部类单例
    private static class Singleton {
        /**
         * The JVM creates this once, the first time getInstance touches the holder class.
         */
        private static final SaveEventsManager INSTANCE = new SaveEventsManager();
    }

    public void saveEvent(Context context,String type, String classId,int position,String source,int itemPosition) {
        LogUtil.i(TAG,"className:SaveEventsManager methodName:saveEvent\ttype:"+type+"\tclassId:"+classId+"\tposition:"+position+"\titemPosition:"+itemPosition);
        // Only the request uses the mapped type. The broadcast event keeps the caller's original
        // type.
        String realType=checkRealType(type);
        Apis.getInstance().saveLessonEvents(context,realType, classId, new AsyncHttpClientUtil.RestResponseHandler<LessonEventEntity>() {
            @Override
            public void onSuccess(LessonEventEntity lessonEventEntity) {
                LogUtil.i(TAG,"className:SaveEventsManager methodName:onSuccess\trequest save event interface successful");
                // Subscribers see the original type (for example 201 rather than 101), the
                // caller's source and positions, and the status the server returned in data.
                EventSaveEvent eventSaveEvent=new EventSaveEvent(source,classId,position,itemPosition,type,lessonEventEntity.data.status);
                EventBus.getDefault().post(eventSaveEvent);
                // The same event object goes to EventBus subscribers and to CourseModule, in that
                // order.
                CourseModule.eventSaveEvent(eventSaveEvent);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                // The base handler runs first, then the error message is logged. No event is
                // posted on failure.
                super.onFailed(baseEntity);
                LogUtil.e(TAG,"className:SaveEventsManager methodName:onFailed\t"+baseEntity.getErrorMsg());
            }
        });
    }

    /*
        Maps event type 201 to 101 and 202 to 102 before saving; other types are sent unchanged.
     */
    private String checkRealType(String type){
        // Compares with equals on the literal, so a null type passes through unchanged.
        if("201".equals(type)){
            type="101";
        }else if("202".equals(type)){
            type="102";
        }
        return type;
    }






}
