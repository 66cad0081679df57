/*
 * Static helpers that turn dp into pixels using the system display density, and pick single values
 * out of integer and double lists. A null or empty list gives zero, and null elements are skipped
 * or read as zero.
 */
package com.vellerel.landiclassplatform.utils;

import android.content.res.Resources;

import java.util.List;

/**
 * 单位转换以及列表取值的工具类
 */
public class ConvertUtils {

    /**
     * dp 转 px，按系统屏幕密度四舍五入，例如密度 2.0 时 8dp 得到 16px
     */
    public static int dp2px(float dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest only for non-negative results, since
        // the cast truncates toward zero: -1.2px becomes 0.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * @return 列表的最后一个值；列表为空或最后一个值为 null 时为 0
     */
    public static int getLastItem(List<Integer> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        Integer last = list.get(list.size() - 1);
        return last == null ? 0 : last;
    }

    /**
     * @return 列表中的最小值；列表为空时为 0，null 值会被忽略
     */
    public static double getSortListMinDouble(List<Double> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        Double min = null;
        for (Double value : list) {
            if (value == null) {
                continue;
            }
            // The whole list is scanned, so no sort order is assumed. The first non-null value
            // seeds min.
            if (min == null || value < min) {
                min = value;
            }
        }
        return min == null ? 0 : min;
    }
}
