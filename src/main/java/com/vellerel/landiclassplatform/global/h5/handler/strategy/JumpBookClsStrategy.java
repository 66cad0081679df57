/*
 * Opens TeachingTimeChooseActivity when the page calls this handler, passing the "key" value from
 * the JSON body as an extra and flagging the screen with INTENT_CUSTOMER_VOICE. Null, empty,
 * non-JSON or JSON null payloads stop after a log line and open nothing.
 */
package com.vellerel.landiclassplatform.global.h5.handler.strategy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.activity.TeachingTimeChooseActivity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.Map;

/**
 * 从h5获取数据
 */
public class JumpBookClsStrategy extends H5HandlerStrategy {

    private static final String TAG = "JumpBookClsStrategy";

    public static final String H5_KEY = "key";


    @Override
    public void handlerExecute(Context context, Object data, Object function) {
        if (data == null) {
            LogUtil.i(TAG, "className:WebActivity methodName:JUMP_BOOK_CLS handler data is null");
            return;
        }
        String dataString = data.toString();
        if (TextUtils.isEmpty(dataString)) {
            LogUtil.i(TAG, "className:WebActivity methodName:JUMP_BOOK_CLS handler dataString is empty");
            return;
        }
        LogUtil.i(TAG, "className:WebActivity methodName:JUMP_BOOK_CLS handler\tdataString:" + dataString);

        // Malformed JSON is logged and ignored.
        Map<String, String> map;
        try {
            // Non-object JSON such as an array also throws a JsonParseException subclass, so it
            // ends in the catch below.
            map = mGson.fromJson(dataString, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonParseException e) {
            LogUtil.i(TAG, "className:WebActivity methodName:JUMP_BOOK_CLS handler dataString is not a JSON object");
            return;
        }

        // A JSON null body leaves map null, so nothing is opened.
        if (map == null) {
            LogUtil.i(TAG, "className:WebActivity methodName:JUMP_BOOK_CLS handler map is null");
            return;
        }
        // Absent from the body, key is null and the activity still opens with a null extra.
        String key = map.get(H5_KEY);

        LogUtil.i(TAG, "className:" + TAG + " methodName:handlerExecute\tkey:" + key);
        Intent intent = new Intent(context, TeachingTimeChooseActivity.class);
        // The literal matches H5_KEY, so both names must change together.
        intent.putExtra("key", key);
        intent.putExtra("INTENT_CUSTOMER_VOICE", true);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the Context passed to HandlerContext is expected
        // to be an Activity.
        context.startActivity(intent);
    }
}
