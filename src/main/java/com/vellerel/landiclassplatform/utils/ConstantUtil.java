package com.vellerel.landiclassplatform.utils;

/**
 * 常量
 */
public class ConstantUtil {

    /**
     * 约课的时间段：一天中每半小时一个，从 "00:00" 到 "23:30"，共 48 个
     * <p>
     * Callers split each entry on ":" into hour and minute, and RecyclerPositionCheckUtil counts
     * two rows per hour, so the list must stay "HH:mm" with half-hour steps starting at midnight.
     */
    public static final String[] TIME_ARRAYS = {
            "00:00", "00:30", "01:00", "01:30", "02:00", "02:30", "03:00", "03:30",
            "04:00", "04:30", "05:00", "05:30", "06:00", "06:30", "07:00", "07:30",
            "08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30",
            "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30",
            "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30",
            "20:00", "20:30", "21:00", "21:30", "22:00", "22:30", "23:00", "23:30"
    };

    /**
     * 驰声（Chivox）语音评测 SDK 的 appKey / secretKey。
     * The keys are issued to the app owner and are not part of this source, so they are left
     * empty here.
     */
    public static final String chivox_appKey = "";
    public static final String chivox_secretKey = "";
}
