/*
 * Shared JSON helper for the deals: parses a Flutter argument string whose top level maps names to
 * objects, and returns the nested custom object, or null when there is none.
 */
package com.vellerel.landiclassplatform.flutter.deal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class FlutterMethodCallCommonDeal {

    protected final Gson mGson = new GsonBuilder().setPrettyPrinting().create();

    public Map<String, Object> getFlutterCustomMap(String jsonStr) {
        Type type = new TypeToken<Map<String, Map<String, Object>>>() {
        }.getType();
        Map<String, Map<String, Object>> maps = mGson.fromJson(jsonStr, type);
        return maps.get("custom");
    }
}
