/*
 * Contract for fetching the home image into a Flutter result, deleting it locally, and reading it
 * as Base64.
 */
package com.vellerel.landiclassplatform.tool;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

public interface HomeImageChangeManager {
    /**
     * 从服务器获取数据
     */
    void getImageFromServer(Context context, MethodChannel.Result result);

    void deleteLocalHomeImage(Context context);

    String getBase64ImageFromLocal(Context context);

}
