/*
 * Two static helpers that reformat numeric text; each returns its input unchanged when the input
 * cannot be parsed.
 */
package com.vellerel.landiclassplatform.rn.util;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.math.BigDecimal;

public class IntFloatUtil {
    private static final String TAG = "IntFloatUtil";

    /**
     * 将 xxxx.0 转为 xxxx
     * @param value 需要转换的值
     * @return 结果
     */
    public static String getIntString(String value) {
        LogUtil.i(TAG, "getIntString\tvalue:" + value);
        try {
            // "12.0" gives "12" and "12.5" stays as it is. "3e10" saturates the int cast at
            // 2147483647, fails the equality check and is returned as given. A null value throws
            // NullPointerException, which this catch does not cover.
            double doubleValue = Double.parseDouble(value);
            int intValue = (int) doubleValue;
            if (doubleValue == intValue) {
                value = String.valueOf(intValue);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getIntString\t:" + LogUtil.getStackTraceString(e));
        }
        return value;
    }

    /**
     * 将科学计数法的字符串，转换为普通的字符串
     * @param value 要转换的字符串
     * @return 转换后的结果
     */
    public static String getScienceCountMethod(String value) {
        LogUtil.i(TAG, "IntFloatUtil getScienceCountMethod\tvalue:" + value);
        try {
            // "1.5E+3" becomes "1500"; a failure, including null, is caught and returns the input.
            BigDecimal bigDecimal = new BigDecimal(value);
            value = bigDecimal.toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "IntFloatUtil getScienceCountMethod\t:" + LogUtil.getStackTraceString(e));
        }
        return value;
    }
}
