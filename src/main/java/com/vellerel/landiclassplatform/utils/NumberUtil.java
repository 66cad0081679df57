/*
 * Parses strings into numbers, returning a default instead of throwing on empty or malformed
 * input, and formats doubles to one or two decimal places with a shared DecimalFormat.
 */
package com.vellerel.landiclassplatform.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class NumberUtil {
    
    public static float toFloat(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long toLong(String str, long defVal) {
        if (TextUtils.isEmpty(str)) {
            return defVal;
        }
        
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return defVal;
        }
        
    }
    
    public static long toLong(String str) {
        return toLong(str, 0);
    }
    
    public static int toInt(String str) {
        // Defaults to -1, while toLong defaults to 0 and toFloat returns 0.
        return toInt(str, -1);
    }

    /**
     * The fraction is dropped: 250.7 gives 250.
     */
    public static int toInt(double d) {
        return (int) d;
    }
    
    public static int toInt(String str, int defVal) {
        if (TextUtils.isEmpty(str)) {
            return defVal;
        }
        
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // On failure one leading '0' is removed and parsing is retried recursively, so "00x"
            // becomes "0x", then "x", and finally falls back to defVal.
            if (str.startsWith("0")) {
                return toInt(str.replaceFirst("0", ""), defVal);
            }
            
            return defVal;
        }
    }

    /**
     * At least one integer digit and between one and two fraction digits: 3 gives "3.0", 0.5 gives
     * "0.5", 2.456 gives "2.46".
     */
    private static DecimalFormat fileDecimalFormat= new DecimalFormat("#0.0#");   //格式化设置
    /**
     * 最多保留2位小数
     */
    public static String keepTwoDecimalPlaces(double td){
        return fileDecimalFormat.format(td);
    }
}
