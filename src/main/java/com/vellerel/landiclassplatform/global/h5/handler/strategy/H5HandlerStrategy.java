package com.vellerel.landiclassplatform.global.h5.handler.strategy;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * h5处理类策略
 */
public abstract class H5HandlerStrategy {

    /**
     * gson
     */
    protected Gson mGson;

    /**
     * 构造函数
     */
    H5HandlerStrategy() {
        // One Gson per strategy instance; pretty printing affects only output, not the fromJson
        // parsing subclasses do.
        this.mGson = new GsonBuilder().setPrettyPrinting().create();
    }

    /**
     * 执行处理
     *
     * @param context  上下文
     * @param data     回调数据
     * @param function 回调
     */
    public abstract void handlerExecute(Context context, Object data, Object function);

}
