/*
 * Builds debug text for lists, iterables and maps by calling toString on each element, so every
 * element, key and value must be non-null. Null input gives "" from the list and iterable helpers
 * but "null" from the map helper.
 */
package com.vellerel.landiclassplatform.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 工具类
 */
public class ToStringUtil {
    /**
     * 列表转成字符串的工具
     */
    public static <T> String listToString(List<T> list) {
        if(list == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();

        // Example: a list holding "a" and "b" yields "size:2, a,b," with a trailing comma.
        stringBuilder.append("size:" + list.size() + ", ");
        for (T item : list) {
            stringBuilder.append(item.toString());
            stringBuilder.append(',');
        }

        return stringBuilder.toString();
    }

    /**
     * 集合转成字符串的工具
     */
    public static <T extends Iterable> String collectionToString(T list) {
        if(list == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (Object item : list) {
            stringBuilder.append(item.toString());
            stringBuilder.append(',');
        }
        return stringBuilder.toString();
    }

    /**
     * 映射转换成字符串的工具
     */
    public static <T1, T2> String mapToString(Map<T1, T2> map) {
        if(map == null){
            return "null";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        Set<Map.Entry<T1, T2>> keyValuePairs = map.entrySet();
        for (Map.Entry<T1, T2> item : keyValuePairs) {
            T1 key = item.getKey();
            T2 value = item.getValue();
            // Example: a map from x to 1 yields "['x':1,]".
            stringBuilder.append("'" + key.toString() + "'" + ":" + value.toString() + ",");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
