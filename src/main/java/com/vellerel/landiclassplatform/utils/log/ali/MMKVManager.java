/*
 * Keeps failed log upload requests in MMKV so they survive restarts, stored under a single key as
 * one JSON object that maps each log type to a set of parameter JSON strings. Saving one request
 * reads the whole object, adds to it and writes it back. Saving a queue replaces the whole object.
 * Loading rebuilds requests into a queue, but only when that queue is empty. The public methods
 * are synchronized on the shared singleton, so reads and writes of the stored value never overlap.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.http.LogRequestParams;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.RequestParams;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

public class MMKVManager {
    private static final String TAG = "MMKVManager";
    /**
     * Every read and write goes through the one key in Key.
     */
    private final MMKV mMMKV;
    private final Gson mGson;

    private MMKVManager() {
        mMMKV = MMKV.defaultMMKV();
        mGson = new Gson();
    }

    public static MMKVManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The JVM builds INSTANCE on the first getInstance call, so the MMKV and Gson objects are
     * created once, lazily, without explicit locking.
     */
    private static final class Singleton {
        private static final MMKVManager INSTANCE = new MMKVManager();
    }

    /**
     * 获取请求失败队列中的请求缓存
     *
     * @return 请求失败队列中的请求缓存
     */
    public synchronized Queue<IAliFailureRequest> getRequestParamsQueueFromLocal(Queue<IAliFailureRequest> requests) {
        // A null queue is replaced by a new LinkedBlockingQueue, and that is the queue filled and
        // returned, so callers must use the return value.
        if (null == requests) {
            LogUtil.e(TAG, "className:MMKVManager methodName:getRequestParamsQueueFromLocal queue is empty");
            requests = new LinkedBlockingQueue<>();
        }
        // A non-empty queue is returned untouched, so stored requests are loaded only into an
        // empty queue and are never added on top of requests already in memory.
        if (requests.size() != 0) {
            LogUtil.i(TAG, "className:MMKVManager methodName:getRequestParamsQueueFromLocal 内存当中已经有数据了，不去同步本地数据");
            return requests;
        }
        Map<String, Set<String>> localData = getMMKVLocalData();
        if (null == localData || localData.size() == 0) {
            LogUtil.i(TAG, "className:MMKVManager methodName:getRequestParamsQueueFromLocal 本地没有数据");
            return requests;
        } else {
            LogUtil.i(TAG, "className:MMKVManager methodName:getRequestParamsQueueFromLocal" +
                    "\tlocalData:" + localData + " queue size:" + requests.size());
        }
        Set<Map.Entry<String, Set<String>>> entrySet = localData.entrySet();
        // Each entry is one log type with its set of saved parameter strings.
        for (Map.Entry<String, Set<String>> entry : entrySet) {
            setLocalDataToQueue(entry, requests);
        }
        LogUtil.i(TAG, "className:MMKVManager methodName:getRequestParamsQueueFromLocal" +
                "\t本地缓存了数据条数:" + requests.size());
        return requests;
    }

    /**
     * Each string in the set is one request's parameters as a flat JSON object. It becomes a
     * LogRequestParams, wrapped in an AliFailureRequestCache whose log type is the entry's key.
     */
    private void setLocalDataToQueue(Map.Entry<String, Set<String>> entry, Queue<IAliFailureRequest> requests) {
        Set<String> value = entry.getValue();
        for (String json : value) {
            Map<String, String> tempMap;
            try {
                //noinspection RedundantTypeArguments
                tempMap = mGson.fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                LogUtil.e(TAG, "className:MMKVManager methodName:setLocalDataToQueue json解析出错：" + json);
                e.printStackTrace();
                // A malformed element is skipped without clearing the store, so the other requests
                // of that type still load.
                continue;
            }
            if (null == tempMap || tempMap.size() == 0) {
                continue;
            }
            LogRequestParams params = new LogRequestParams();
            Set<Map.Entry<String, String>> entries = tempMap.entrySet();
            for (Map.Entry<String, String> stringEntry : entries) {
                params.put(stringEntry.getKey(), stringEntry.getValue());
            }
            IAliFailureRequest request = new AliFailureRequestCache();
            request.setLogType(entry.getKey());
            request.setRequestParams(params);
            requests.offer(request);
        }
    }

    /**
     * 将请求的参数保存到本地
     *
     * @param request 被请求失败的参数缓存
     */
    public synchronized void saveRequestParamsToLocal(IAliFailureRequest request) {
        if (null == request) {
            return;
        }
        RequestParams requestParams = request.getRequestParams();
        String type = request.getType();
        // Only LogRequestParams are persisted, because only they expose a map; any other
        // RequestParams type is dropped silently.
        if (requestParams instanceof LogRequestParams) {
            Map<String, String> map = ((LogRequestParams) requestParams).getRequestParams();
            if (map == null || map.size() == 0) {
                LogUtil.e(TAG, "className:MMKVManager methodName:saveRequestParamsToLocal 当前的request的内容为空，不缓存");
                return;
            }
            doSaveRequestParamsToLocal(type, map);
        }
    }

    /**
     * Overwrites the stored value with exactly the queue's contents rather than merging with it,
     * and a null or empty queue deletes the key.
     */
    public synchronized void saveQueueRequestParamsToLocal(Queue<IAliFailureRequest> queue) {
        if (null == queue || queue.size() == 0) {
            mMMKV.remove(Key.ALI_LOG_FAILURE_LOCAL_CACHE);
            return;
        }
        Map<String, Set<String>> map = new ArrayMap<>();
        for (IAliFailureRequest request : queue) {
            RequestParams requestParams = request.getRequestParams();
            String type = request.getType();
            if (requestParams instanceof LogRequestParams) {
                final String json = convertMapToSortString(((LogRequestParams) requestParams).getRequestParams());
                // Requests of the same type share one set, so requests with equal parameter maps
                // collapse into a single stored entry.
                Set<String> set = map.get(type);
                if (null == set) {
                    set = new HashSet<>();
                }
                if (!TextUtils.isEmpty(json)) {
                    set.add(json);
                    map.put(type, set);
                }
            }
        }
        // If no request produced JSON, nothing is written and the earlier stored value stays as it
        // was.
        if (map.size() != 0) {
            String newLocalData = mGson.toJson(map);
            if (!TextUtils.isEmpty(newLocalData)) {
                mMMKV.encode(Key.ALI_LOG_FAILURE_LOCAL_CACHE, newLocalData);
            }
        }
    }

    /**
     * Loads the existing map, adds the new JSON to its type's set and re-encodes the full map.
     * Saving the same parameters twice leaves one copy, because the set drops the duplicate.
     */
    private void doSaveRequestParamsToLocal(String type, Map<String, String> map) {
        Map<String, Set<String>> localData = getMMKVLocalData();
        if (null == localData) {
            LogUtil.i(TAG, "className:MMKVManager methodName:doSaveRequestParamsToLocal 本地数据为空");
            localData = new HashMap<>();
        }
        final String json = convertMapToSortString(map);
        if (TextUtils.isEmpty(json)) {
            LogUtil.e(TAG, "className:MMKVManager methodName:doSaveRequestParamsToLocal json is null");
            return;
        }
        Set<String> set = localData.get(type);
        if (null == set) {
            set = new HashSet<>();
        }
        set.add(json);
        localData.put(type, set);
        String newLocalData = mGson.toJson(localData);
        LogUtil.i(TAG, "className:MMKVManager methodName:doSaveRequestParamsToLocal\tlocalData:" + newLocalData);
        if (!TextUtils.isEmpty(newLocalData)) {
            mMMKV.encode(Key.ALI_LOG_FAILURE_LOCAL_CACHE, newLocalData);
        }
    }

    /**
     * 将Map转为String,排同一个序列
     */
    private String convertMapToSortString(Map<String, String> map) {
        if (null == map || map.size() == 0) {
            return null;
        }
        // Sorting the keys makes equal maps serialize identically, for example {b=2, a=1} and
        // {a=1, b=2} both give {"a":"1","b":"2"}, which is what lets the sets deduplicate them; an
        // empty or null map gives null.
        Map<String, String> treeMap = new TreeMap<>(map);
        return mGson.toJson(treeMap);
    }

    /**
     * @return MMKV本地存储的数据，可能为空
     */
    private Map<String, Set<String>> getMMKVLocalData() {
        // Null is returned in three cases: nothing stored, malformed JSON, or an empty map.
        // Callers treat all three as no data.
        String localData = mMMKV.decodeString(Key.ALI_LOG_FAILURE_LOCAL_CACHE);
        if (TextUtils.isEmpty(localData)) {
            LogUtil.e(TAG, "className:MMKVManager methodName:getMMKVLocalData 本地没有存储过信息");
            return null;
        }
        Map<String, Set<String>> localMap;
        try {
            localMap = mGson.fromJson(localData, new TypeToken<Map<String, Set<String>>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            LogUtil.e(TAG, "className:MMKVManager methodName:getMMKVLocalData json解析出错，清除json数据，出错Json:" + localData);
            // Unparseable data is deleted so later reads do not fail on it again, and the next
            // save starts from a fresh map.
            mMMKV.remove(Key.ALI_LOG_FAILURE_LOCAL_CACHE);
            e.printStackTrace();
            return null;
        }
        if (null == localMap || localMap.size() == 0) {
            LogUtil.e(TAG, "className:MMKVManager methodName:getMMKVLocalData map 为空");
            return null;
        }
        return localMap;
    }

    interface Key {
        String ALI_LOG_FAILURE_LOCAL_CACHE = "ALI_LOG_FAILURE_LOCAL_CACHE";
    }
}
