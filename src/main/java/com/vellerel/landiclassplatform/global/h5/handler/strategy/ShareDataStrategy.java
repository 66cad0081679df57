/*
 * Shares a web page's content to WeChat: reads title, link, image URL, description, type and a
 * base64 image from a JSON object, then builds one ShareSDKHelper share. The base64 image is
 * required and must pass checkBase64Data; the other fields are optional, with a default title and
 * URL when blank. Type picks Moments or a contact chat. Parse, decode and share failures are
 * logged or printed and do not propagate as exceptions.
 */
package com.vellerel.landiclassplatform.global.h5.handler.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.global.ShareSDKHelper;
import com.vellerel.landiclassplatform.tool.web.WebViewOperatorLongClickHelper;
import com.vellerel.landiclassplatform.utils.ImageUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.Map;
import java.util.HashMap;

/**
 * 从h5获取数据
 */
public class ShareDataStrategy extends H5HandlerStrategy {

    public static final String MK_SHARE_TYPE = "type";//2微信朋友圈   其他微信联系人
    public static final String MK_SHARE_TITLE = "title";
    public static final String MK_SHARE_LINK = "link";
    public static final String MK_SHARE_IMG = "imgUrl";
    public static final String MK_SHARE_DESC = "desc";
    /**
     * Required key: without it nothing is shared, even when title and link are present.
     */
    public static final String MK_SHARE_PCI_DATA = "sharePicData";
    private static final String TAG = "ShareDataStrategy";

    @Override
    public void handlerExecute(Context context, Object data, Object function) {
        if (data == null) {
            LogUtil.e(TAG, "className:WebActivity methodName:handler data is null");
            return;
        }
        String dataString = data.toString();
        if (TextUtils.isEmpty(dataString)) {
            LogUtil.e(TAG, "className:WebActivity methodName:handler dataString is null or ");
            return;
        }
        try {
            Map<String, String> map = mGson.fromJson(dataString, new TypeToken<HashMap<String, String>>() {
            }.getType());
            // Every key is read up front; a missing key yields null, which the defaults below
            // handle.
            String base64Content = map.get(MK_SHARE_PCI_DATA);
            String title = map.get(MK_SHARE_TITLE);
            String link = map.get(MK_SHARE_LINK);
            String imgUrl = map.get(MK_SHARE_IMG);
            String desc = map.get(MK_SHARE_DESC);
            String type = map.get(MK_SHARE_TYPE);

            // Checked after all fields are read, so a body with link but no image returns here.
            if (TextUtils.isEmpty(base64Content)) {
                LogUtil.e(TAG, "className:WebActivity methodName:handler base64图片数据为空");
                return;
            }
            LogUtil.i(TAG, "className:WebActivity methodName:handler\tbase64Content:" + base64Content);
            try {
                WebViewOperatorLongClickHelper helper = new WebViewOperatorLongClickHelper(context);
                String urlCheck = helper.checkBase64Data(base64Content);
                LogUtil.i(TAG, "className:WebActivity methodName:handler\turlCheck:" + urlCheck);
                if (urlCheck != null) {
                    try {
                        Bitmap bitmap = ImageUtil.base64ToBitmapWithDecode(urlCheck);
                        new ShareSDKHelper.Builder()
                                .setTitle(isEmpty(title) ? "示例教育" : title)
                                .setUrl(isEmpty(link) ? "https://www.brand.example" : link)
                                .setImageUrl(imgUrl)
                                .setText(desc)
                                .setImageData(bitmap)
                                .setPlatformName(!isEmpty(type) && "2".equals(type) ? WechatMoments.NAME : Wechat.NAME)
                                .build().share(16);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable throwable) {
                // Exceptions already go to the outer catch; this rethrow lets Errors escape the
                // method.
                throw throwable;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.i(TAG, "className:WebActivity methodName:handler" + LogUtil.getStackTraceString(exception));
        }
    }

    /**
     * Used for the ternaries above, where an empty string and null both count as blank.
     */
    private boolean isEmpty(String desc) {
        return TextUtils.isEmpty(desc);
    }
}
