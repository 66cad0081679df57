/*
 * Static helpers for reading the clock in seconds or milliseconds, formatting timestamps in the
 * default zone or in Asia/Shanghai, building Chinese relative-day labels, comparing days and
 * weeks, and turning durations into strings. No state is kept between calls: each method creates
 * its own SimpleDateFormat and Calendar, so calls can come in any order. Several formatters pass
 * through getDateTimeString, and getTimeShowString combines isSameWeekDates, getWeekOfDate and
 * getTodayTimeBucket. Inputs mix seconds and milliseconds, so callers must pass the unit each
 * method expects.
 */
package com.vellerel.landiclassplatform.utils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  时间操作类
 */

@SuppressWarnings("unused")
public class TimeUtil {

    /**
     * 时间是否过早
     *
     * @param day 几天前
     * @param time 时间戳
     */
    public static boolean isEarly(int day, long time) {
        long currTimeMillis = System.currentTimeMillis();
        // The test is strict and in milliseconds, so with day 0 any past timestamp counts as
        // early; the 24L makes the product long before it is multiplied further.
        return currTimeMillis - time > day * 24L * 3600 * 1000;
    }

    /**
     * 当前时间的 单位秒
     *
     */
    public static int currentTimeSecond() {
        // Integer division truncates the sub-second part; currentTimeSecond and getNow compute the
        // same value.
        return (int)(System.currentTimeMillis()/1000);
    }

    /**
     * 当前时间的 单位毫秒
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 获取两个时间戳
     * 参数1 是当前时间，单位为秒。
     * 参数2 是今天开始时间，单位为秒。
     *
     * @return 时间戳列表
     */
    public static long[] getTsTimes() {
        long[] times = new long[2];
        Calendar calendar = Calendar.getInstance();
        // Both entries are seconds; dividing by 1000 also drops the MILLISECOND field, which is
        // not reset below, so times[1] lands exactly on local midnight.
        times[0] = calendar.getTimeInMillis() / 1000L;
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        times[1] = calendar.getTimeInMillis() / 1000L;
        return times;
    }

    /**
     * 把指定日期格式化为 yyyy-MM-dd
     *
     */
    public static String getFormatDatetime(int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // GregorianCalendar months are zero-based, so month 0 formats as "-01-", and out-of-range
        // values roll over into the next month or year.
        GregorianCalendar gacl = new GregorianCalendar(year, month, day);

        return sdf.format(gacl.getTime());
    }

    /**
     * 获取日期 yyyy-mm-dd
     *
     */
    public static Date getDateFromFormatString(String dateString){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            // On a ParseException the trace is printed and null is returned, so callers must
            // handle a null Date.
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 以 yyyy-MM-dd HH:mm:ss 形式获取当前时间
     */
    public static String getNowDatetime() {
        return getNowDateTime("yyyy-MM-dd HH:mm:ss");
    }

    public static int getNow() {
        return (int) (new Date().getTime() / 1000);
    }

    /**
     * 获取当前时间
     *
     * @param format 返回的格式 eg: “yyyy-MM-dd HH:mm:ss”
     * @return 时间字符串
     */
    public static String getNowDateTime(String format) {
        Date date = new Date();
        // Uses the device default zone and locale, so the same instant formats differently on
        // devices set to different zones.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        return sdf.format(date);
    }

    /**
     * 根据时间戳获取日期
     *
     */
    public static String getDateString(long time) {
        // The time argument is in milliseconds, as it is for each getDateTimeString wrapper.
        return getDateTimeString(time, "yyyyMMdd");
    }

    /**
     * 根据时间戳获取时间
     *
     */
    public static String getTimeString(long time) {
        return getDateTimeString(time, "HHmmss");
    }

    public static String getDateClass(long time) {
        return getDateTimeString(time, "yyyy/MM/dd/HH:mm");
    }

    /**
     * 格式化时间 00:00
     */
    public static String getHourMinuteString(long time) {
        return getDateTimeString(time, "mm:ss");
    }

    /**
     * 获取当前北京时间，前面加上上午/下午
     *
     * @param format 返回的格式 eg: “yyyy-MM-dd HH:mm:ss”
     * @return 时间字符串
     */
    public static String getBeijingNowTimeString(String format) {
        // The zone is fixed to Asia/Shanghai for both the formatter and the calendar, so the
        // prefix and the digits agree whatever the device zone is.
        TimeZone tzZone = TimeZone.getTimeZone("Asia/Shanghai");
        Date d = new Date(currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(tzZone);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeZone(tzZone);

        // A new GregorianCalendar holds the current instant, so the 上午/下午 prefix comes from the
        // Shanghai hour; it is AM for hours 0 to 11.
        return (calendar.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午") + sdf.format(d);
    }

    /**
     * 获取当前北京时间
     *
     * @param format 返回的格式 eg: “yyyy-MM-dd HH:mm:ss”
     * @return 时间字符串
     */
    public static String getBeijingNowTime(String format) {
        TimeZone tzZone = TimeZone.getTimeZone("Asia/Shanghai");
        Date d = new Date(currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(tzZone);

        return sdf.format(d);
    }

    /**
     * 根据时间戳获得的format
     *
     * @param time   传入毫秒的数据，如果是秒的传进来也得把他处理成毫秒
     * @param format 返回的实例 eg: “yyyy-MM-dd HH:mm:ss”
     * @return 时间戳时间
     */
    public static String getDateTimeString(long time, String format) {
        Date d = new Date(time);
        // Format and zone come from the device defaults; for a value in seconds the caller must
        // multiply by 1000 first.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(d);
    }

    /**
     * 返回favoriteCollectTime
     * <p>
     * 默认（当今年时）：MM-dd，否则为 yyyy-MM-dd 格式
     *
     */
    public static String getFavoriteCollectTime(long time) {
        Date today = new Date();
        Date d = new Date(time);
        // Day 1 is midnight local time on January 1 of the current year.
        // Anything from that moment on is shown as MM-dd.
        Date newYearsDay = new Date(today.getYear(), 0, 1);
        String format;
        // Only timestamps earlier than this year's local January 1 midnight carry the year.
        if (d.before(newYearsDay))
            format = "yyyy-MM-dd";
        else
            format = "MM-dd";

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(d);
    }

    /**
     * 返回时间展示
     *
     * @param time 要展示的时间
     * @return 处理结果
     */
    public static String getTimeShowString(long time, boolean hasTime) {
        String returnDateStr;
        String hour;
        //保存毫秒数
        Date date = new Date(time);
        Date current = new Date();
        //保存当天零点的毫秒数
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date today = calendar.getTime();
        //保存昨日零点的毫秒数
        Date yesterday = new Date(today.getTime() - 24 * 60 * 60 * 1000);
        //保存前日零点的毫秒数
        Date beforeYesterday = new Date(yesterday.getTime() - 24 * 60 * 60 * 1000);
        // Any time from today's midnight on, including a future time, takes the else branch.
        if (date.before(today)) {
            //若是今天以前的日子
            String dayString;
            if (date.before(yesterday)) {
                //是前天及以前的日子
                if (date.before(beforeYesterday)) {
                    //若时间在本周内
                    if (isSameWeekDates(date, current)) {
                        //返回当时的星期
                        dayString = getWeekOfDate(date) + " ";
                    } else {
                        //显示日期
                        dayString = new SimpleDateFormat("yyyy-MM-dd ", Locale.getDefault()).format(date);
                    }

                } else {
                    dayString = "前天 ";
                }
            } else {
                dayString = "昨天 ";
            }

            hour = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            // With hasTime true, past days return only the day label and today returns a time
            // bucket; with false, past days get the label plus HH:mm and today gets bare HH:mm.
            if (hasTime) {
                returnDateStr = dayString;
            } else {
                returnDateStr = dayString + hour;
            }
        } else {
            //对当日时间进行处理
            if(hasTime){
                //若是今日内
                returnDateStr = getTodayTimeBucket(date);
            }else{
                returnDateStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            }

        }
        return returnDateStr;
    }

    /**
     * 输入的时间信息为当日的处理方式
     *
     * @param date 输入的date
     * @return 当日时间处理返回值
     */
    public static String getTodayTimeBucket(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // KK gives hours 0 to 11 and hh gives 1 to 12, so 00:15 shows as "凌晨 00:15" and 12:30
        // shows as "下午 12:30".
        SimpleDateFormat sdf = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm", Locale.getDefault());
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY is always 0 to 23, so one of these four ranges always matches.
        if (h >= 0 && h < 5) {
            return "凌晨 " + sdf.format(date);
        } else if (h >= 5 && h < 12) {
            return "上午 " + sdf.format(date);
        } else if (h >= 12 && h < 18) {
            return "下午 " + sdf1.format(date);
        } else if (h >= 18 && h < 24) {
            return "晚上 " + sdf1.format(date);
        }
        return "";

    }

    /**
     * 根据日期，返回星期
     *
     */
    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives an index from 0 to
        // 6 into weekDays, which starts with 星期日.
        int wday = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[wday];
    }

    /**
     * 比较两个时间是否为某日
     *
     * @param time1 第一个时间
     * @param time2 第二个时间
     * @return 是否为某日
     */
    public static boolean isSameDay(long time1, long time2) {
        return isSameDay(new Date(time1), new Date(time2));
    }

    /**
     * 比较两个时间是否为某日
     *
     * @param date1 第一个时间
     * @param date2 第二个时间
     * @return 比较结果
     * */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        // Both calendars use the default zone, so sameness is judged by the local calendar day,
        // not by a fixed 24-hour span.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);

    }

    /**
     * 判断两个日期是否在同一周
     */
    public static boolean isSameWeekDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // WEEK_OF_YEAR depends on the default locale's first day of week, and the first week of a
        // year can begin in late December.
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (0 == subYear) {
            //如果日期在同一年
            return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
        } else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
            //如果12月的最后一周横跨来年第一周的话则最后一周即算做来年的第一周

            return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
        } else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {

            return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
        }
        return false;
    }

    /**
     * 时间转化
     * */
    public static long getSecondsByMilliseconds(long time) {
        // Example: 1500 ms becomes 1.5 and rounds half up to 2, while 1499 ms rounds to 1; the
        // result is narrowed to int, then widened to long.
        float f = time / 1000.0f;

        return new BigDecimal(f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 时间转化为字符
     * @param second 单位:second
     * */
    public static String secToTime(int second) {
        String timeStr;
        int hour;
        int minute;
        int hour_ = 99;
        // Zero or a negative input gives "00:00".
        if (second <= 0) {
            return "00:00";
        } else {
            minute = second / 60;
            // Under one hour the output is mm:ss, so 59 gives "00:59" and 3599 gives "59:59".
            if (minute < 60) {
                second = second % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // Hours are capped: 360000 seconds gives 100 hours, so "99:59:59" is returned.
                if (hour > hour_) {
                    return "99:59:59";
                }
                minute = minute % 60;
                // Example: 3661 seconds gives hour 1 and minute 1, leaves 3661 - 3600 - 60 = 1
                // second, and returns "01:01:01".
                second = second - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * 得到时间的格式化
     * @param i 计时
     * */
    public static String unitFormat(int i) {
        String retStr;
        int min = 0;
        int max = 9;
        // Only 0 to 9 get a leading zero; negatives and values of 10 or more are returned
        // unchanged.
        if (i >= min && i <= max) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * 获取通用耗时时间
     * @param runTime 耗时，单位毫秒
     * */
    public static String getElapseTimeForShow(int runTime) {
        StringBuilder result = new StringBuilder();

        int second = runTime / 1000;
        // Any run time under 1000 ms is shown as 1秒 rather than an empty string.
        if (second < 1) {
            second = 1;
        }
        int hour = second / 3600;
        // Zero units are left out: 3725000 ms becomes 3725 s, which is 1小时, then 125 s, which is
        // 2分, then 5秒, giving "1小时2分5秒"; exactly 3600000 ms gives just "1小时".
        if (hour != 0) {
            result.append(hour);
            result.append("小时");
        }
        second -= hour * 3600;
        int min = second / 60;
        if (min != 0) {
            result.append(min);
            result.append("分");
        }
        second -= min * 60;
        if (second != 0) {
            result.append(second);
            result.append("秒");
        }
        return result.toString();
    }

    /**
     * 判断距离给定时间戳是否已过去至少20分钟
     *
     * @param timeStamp 时间戳，单位秒
     * @return 是否已过去至少20分钟
     */
    public static boolean getIsTimeOk(final String timeStamp) {
        long serverTime = NumberUtil.toLong(timeStamp);
        long timeMillis = System.currentTimeMillis();
        LogUtil.d("TimeUtil", "timeMillis:" + timeMillis);
        // The manager supplies an offset that is added to the local clock to get an adjusted
        // current time; if the manager is null the check returns false.
        UserProfileManger manager = UserProfileManger.getInstance();
        if (manager != null) {
            long offset = manager.getTimeOffset();
            LogUtil.d("TimeUtil", "timeOffset:" + offset);
            long realTime = timeMillis + offset;
            LogUtil.d("TimeUtil", "realTime:" + realTime);
            // serverTime is in seconds, so it is scaled to milliseconds before being subtracted.
            long deleteTime = realTime - serverTime * 1000;
            LogUtil.d("TimeUtil", "passTime:" + deleteTime);
            // 20 * 60 * 1000 is 1200000 ms; elapsed time exactly equal to it counts as passed.
            if (20 * 60 * 1000 <= deleteTime) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 把时间格式化成字符串显示
     *
     * @param time 时间
     * @return 字符串
     */
    public static String getTimeFormat(String time) {
        StringBuilder timeStringBuilder = new StringBuilder();
        long longTime = NumberUtil.toLong(time);
        // The input string is in seconds and is scaled here; isWhichDay below receives it
        // converted back to a seconds string.
        longTime = longTime * 1000;

        String weekTime = DateUtil.getWeek(longTime);
        int firstClass = DateUtil.isWhichDay(String.valueOf(longTime / 1000));
        // DateUtil.isWhichDay returns 1 or 2 for the two cases labelled 今日 and 明日; any other value
        // shows the full date instead of the week text.
        if (1 == firstClass) {
            //今日显示特殊处理
            timeStringBuilder.append(weekTime);
            timeStringBuilder.append("\t");
            timeStringBuilder.append("(");
            timeStringBuilder.append("今日");
            timeStringBuilder.append(")");
        } else if (2 == firstClass) {
            //明日显示特殊处理
            timeStringBuilder.append(weekTime);
            timeStringBuilder.append("\t");
            timeStringBuilder.append("(");
            timeStringBuilder.append("明日");
            timeStringBuilder.append(")");
        } else {
            //传入时间数据
            String AllTimeFormat = "yyyy-MM-dd";
            timeStringBuilder.append(getDateTimeString(longTime, AllTimeFormat));
        }

        timeStringBuilder.append("\n");

        //传入时间数据
        String simpleTimeFormat = "HH:mm";
        String startTime = getDateTimeString(longTime, simpleTimeFormat);
        // The end is fixed at 25 minutes after the start, so a 09:00 start gives "09:00-09:25"; a
        // start of 23:50 wraps to "00:15".
        String endTime = getDateTimeString(longTime + 25 * 60 * 1000, simpleTimeFormat);
        timeStringBuilder.append(startTime);
        timeStringBuilder.append("-");
        timeStringBuilder.append(endTime);
        return timeStringBuilder.toString();
    }


    /**
     * 时间戳加上两分钟
     *
     * @param timeStamp 时间戳
     * @return 拼接后的时间戳
     */
    public static int verifyTime(final int timeStamp) {
        // The cast is exact because with isSecond false the long holds only the int sum.
        return (int) verifyTime(timeStamp, false);
    }

    /**
     * 时间戳加上两分钟
     *
     * @param timeStamp 时间戳
     * @param isSecond 为true时结果乘以1000
     * @return 拼接后的时间戳
     */
    public static long verifyTime(final int timeStamp, final boolean isSecond) {
        // Two minutes are added in seconds (120) before any scaling to ms, which needs a long.
        int newTimeStamp = timeStamp + 2 * 60;
        if (isSecond) {
            // The 1000L literal makes the multiplication long, so a seconds value past about 2.1
            // million cannot overflow int.
            return newTimeStamp * 1000L;
        } else {
            return newTimeStamp;
        }
    }


    /**
     * 是否是白天
     *
     * 判断6:00-18:00之间为白天
     * @return boolean
     */
    public static boolean isDayTime() {
        TimeZone time = TimeZone.getTimeZone("Asia/Shanghai");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(time);

        Date now = null;
        Date beginTime = null;
        Date endTime = null;
        try {
            // Formatting and reparsing keeps only the Shanghai time of day on a fixed base date,
            // the same date used for the 06:00 and 18:00 bounds, so only clock times are compared.
            now = sdf.parse(sdf.format(new Date()));
            beginTime = sdf.parse("06:00:00");
            endTime = sdf.parse("18:00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return belongCalendar(now, beginTime, endTime); // 是否在区间内
    }

    /**
     * 判断date是否在begintime与endtime之间
     *
     * @param date      当前时间
     * @param begintime 起始时间
     * @param endtid    结束时间
     * @return boolean
     */
    public static boolean belongCalendar(Date date, Date begintime, Date endtid) {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        Calendar begin = Calendar.getInstance();
        begin.setTime(begintime);
        Calendar end = Calendar.getInstance();
        end.setTime(endtid);
        // Both bounds are exclusive: exactly 06:00:00 or exactly 18:00:00 is not counted as
        // inside.
        return (now.after(begin) && now.before(end));
    }

    /**
     * 获取当前时间的小时值
     *
     * @return 小时值
     */
    public static int getHourOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // The hour comes from Asia/Shanghai whatever the device zone, in the range 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 判断时间是否超过两天
     *
     * @param time 需要判断的时间
     * @return 超过两天为true
     */
    public static boolean isTwoDaysLater(long time) {
        long currentTime = System.currentTimeMillis();
        // The difference is truncated to whole seconds and must be strictly more than 172800
        // seconds (two days); a time in the future gives false.
        long newTime = (currentTime - time) / 1000;
        return newTime > 2 * 24 * 3600;
    }

}
