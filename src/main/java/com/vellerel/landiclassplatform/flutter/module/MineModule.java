/*
 * Handles two Flutter method calls. clearCache empties the default cache through ClearCacheTool,
 * cancels course downloads through CourseModule, then replies with success=true. cacheSize
 * measures the download and H5 teaching-material directories and replies with the size string.
 * Each replies once through the call's MethodChannel.Result, wrapped in a MYFlutterMessage
 * serialized by castedString.
 */
package com.vellerel.landiclassplatform.flutter.module;

import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.flutter.FlutterMethodCall;
import com.vellerel.landiclassplatform.flutter.MYFlutterMessage;
import com.vellerel.landiclassplatform.flutter.event.CancelDownloadEvent;
import com.vellerel.landiclassplatform.flutter.util.FileSizeUtil;
import com.vellerel.landiclassplatform.tool.cache.ClearCacheTool;

import io.flutter.plugin.common.MethodChannel;

public class MineModule {

    private static final String TAG = "MineModule";

    public static void clearCache(FlutterMethodCall flutterMethodCall) {
        MethodChannel.Result mResult = flutterMethodCall.mResult;
        ClearCacheTool.getInstance().clearDefaultCache();
        //取消正在进行的下载
        CourseModule.cancelDownloadEvent(new CancelDownloadEvent());

        MYFlutterMessage myFlutterMessage = new MYFlutterMessage("success", true);
        mResult.success(myFlutterMessage.castedString());
    }



    public static void cacheSize(FlutterMethodCall flutterMethodCall) {
        MethodChannel.Result mResult = flutterMethodCall.mResult;
        // The string from FileSizeUtil goes to Flutter as it is, under the key filesSize.
        String filesSize = FileSizeUtil.getAutoFileOrFilesSizeMulti(DirectoryConfig.DIR_DOWNLOAD,
                DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL);
        MYFlutterMessage myFlutterMessage = new MYFlutterMessage("filesSize", filesSize);
        mResult.success(myFlutterMessage.castedString());
    }

}
