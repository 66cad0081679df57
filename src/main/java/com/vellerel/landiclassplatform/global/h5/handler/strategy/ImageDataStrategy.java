/*
 * Reads a JSON object from the web page, takes the base64 image under "sharePicData" and shares it
 * as a bitmap through ShareSDKHelper with fixed text and URL. A null or empty payload, or a
 * missing image, ends the call with a log line and shares nothing. The helper's checkBase64Data
 * must return non-null before decoding. Parse and share failures are caught and logged, not thrown
 * to the bridge.
 */
package com.vellerel.landiclassplatform.global.h5.handler.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.global.ShareSDKHelper;
import com.vellerel.landiclassplatform.tool.web.WebViewOperatorLongClickHelper;
import com.vellerel.landiclassplatform.utils.ImageUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 从h5获取数据
 */
public class ImageDataStrategy extends H5HandlerStrategy {

    private static final String TAG = "ImageDataStrategy";

    public static final String MK_SHARE_PCI_DATA = "sharePicData";

    @Override
    public void handlerExecute(Context context, Object data, Object function) {
        if (data == null) {
            LogUtil.e(TAG, "className:WebActivity methodName:handler data is null");
            return;
        }
        // Works for both bridges: a String payload stays as is, and any other object must print as
        // JSON.
        String dataString = data.toString();
        if (TextUtils.isEmpty(dataString)) {
            LogUtil.e(TAG, "className:WebActivity methodName:handler dataString is null or ");
            return;
        }
        try {
            // Malformed JSON throws JsonSyntaxException, a RuntimeException that the outer catch
            // logs.
            Map<String, String> map = mGson.fromJson(dataString, new TypeToken<HashMap<String, String>>() {
            }.getType());
            String base64Content = map.get(MK_SHARE_PCI_DATA);
            if (TextUtils.isEmpty(base64Content)) {
                LogUtil.e(TAG, "className:WebActivity methodName:handler base64图片数据为空");
                return;
            }
            LogUtil.i(TAG, "className:WebActivity methodName:handler\tbase64Content:" + base64Content);
            try {
                WebViewOperatorLongClickHelper helper = new WebViewOperatorLongClickHelper(context);
                // A null result quietly skips sharing; only the info log above records it.
                String urlCheck = helper.checkBase64Data(base64Content);
                LogUtil.i(TAG, "className:WebActivity methodName:handler\turlCheck:" + urlCheck);
                if (urlCheck != null) {
                    // Failures while decoding or sharing are only printed here, so they never
                    // reach the outer catch or LogUtil.
                    try {
                        Bitmap bitmap = ImageUtil.base64ToBitmapWithDecode(urlCheck);
                        new ShareSDKHelper.Builder()
                                .setTitle("test")
                                .setText("这个是分享的文本")
                                .setTitle("示例教育")
                                .setUrl("https://www.brand.example")
                                .setImageData(bitmap)
                                .build().share(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable throwable) {
                // Exceptions were already caught outside; this rethrow lets Errors leave
                // handlerExecute.
                throw throwable;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.i(TAG, "className:WebActivity methodName:handler" + LogUtil.getStackTraceString(exception));
        }

    }
}
