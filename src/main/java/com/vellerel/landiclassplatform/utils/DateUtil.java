/*
 * Converts between Unix timestamps (seconds or milliseconds, depending on the method),
 * fixed-pattern date strings and weekday values, formatting in the device's default time zone.
 * Most string-based methods parse the input with NumberUtil and multiply by 1000 before handing it
 * to a SimpleDateFormat that is created fresh on each call. isWhichDay formats both times to
 * "yyyy-MM-dd" and parses them back to local midnight, so its differences come out in whole days
 * of milliseconds. The remaining helpers build lists of time slots and split fixed text layouts of
 * dates and times.
 */
package com.vellerel.landiclassplatform.utils;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * 时间相关工具类.
 */
public class DateUtil {

    private static final String TAG = "DateUtil";

    /**
     * Return codes of isWhichDay; OTHER_DAY covers every day outside the range from yesterday to
     * tomorrow.
     */
    public static final int TODAY = 1;
    public static final int TOMORROW = 2;
    public static final int YESTERDAY = -1;
    public static final int OTHER_DAY = -99;

    public static final int ONE_DAY_IN_MILLIS = 86400000;// 24*60*60*1000毫秒

    public static String getTimeType(String time) {
        // The string is read as Unix seconds and scaled to milliseconds before being passed to
        // TimeUtil.
        long timestamp = NumberUtil.toLong(time) * 1000;
        return TimeUtil.getTimeShowString(timestamp, false);
    }

    public static String getDateFromUNIX(String datatype) {
        long timestamp = NumberUtil.toLong(datatype) * 1000;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getDefault());
        String date = format.format(timestamp);

        return date;
    }

    /**
     * 将时间戳转为字符串
     * @param time 秒级unix时间戳
     * @param hasYear true 为yyyy-MM-dd格式,false为dd-MM-yyyy格式
     */
    public static String getDateFromUnix(long time, boolean hasYear){
        // Zero or negative seconds give an empty string instead of an epoch-based date.
        if (time<=0){
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(hasYear?"yyyy-MM-dd":"dd-MM-yyyy");
        format.setTimeZone(TimeZone.getDefault());
        // time*1000 converts seconds to milliseconds in long arithmetic.
        String date = format.format(time*1000);

        return date;
    }

    public static String getTimeFromUNIX(String datatype) {
        long timestamp = NumberUtil.toLong(datatype) * 1000;

        // Gives the same output as getDateFromUNIX, since a new SimpleDateFormat already uses the
        // default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(timestamp);

        return date;
    }

    public static String getTimeFromUNIX2(String datatype) {
        long timestamp = NumberUtil.toLong(datatype) * 1000;

        String date = new SimpleDateFormat("MM-dd").format(timestamp);

        return date;
    }

    /**
     * 将"yyyy-MM-dd"格式的日期转为毫秒时间戳, 解析失败返回0
     *
     * @param time
     * @return
     */
    public static long getTimeFromDate(String time) {
        long timestamp = 0;

        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getDefault());
        try {
            // Parsing yields the start of that day in the default zone; on a ParseException,
            // timestamp stays 0.
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        if (date != null) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(date);
            timestamp = gc.getTimeInMillis();
        }

        return timestamp;
    }

    public static String getWeekFromUNIX(String datatype) {
        long timestamp;
        timestamp = NumberUtil.toLong(datatype);

        // The parsed value goes straight into Date, that is, as milliseconds, and "EEEE" gives the
        // full weekday name in the default locale.
        String date = new SimpleDateFormat("EEEE").format(new Date(timestamp));

        return date;
    }


    /**
     * 得到day of week, 以周一为一周的第一天
     * @param timeUnixSeconds 毫秒时间戳
     * @return 周一 1 , 周二 2 , 周三 3 , 周四 4 , 周五 5 , 周六 6 , 周日 7
     */
    public static int getDayForWeekUTC8(long timeUnixSeconds) {
        // The value is taken as milliseconds. Calendar numbers Sunday 1 to Saturday 7, so
        // subtracting one maps Monday..Saturday to 1..6, and Sunday becomes 7; for example,
        // DAY_OF_WEEK 4 (Wednesday) returns 3.
        Date date = new Date(timeUnixSeconds);
        Calendar cal = Calendar.getInstance();

        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(date);
        // Calendar中星期天为1, 星期一为2 ... 星期六为7
        return cal.get(Calendar.DAY_OF_WEEK) != 1 ? (cal.get(Calendar.DAY_OF_WEEK) - 1 ) : 7;

    }

    /**
     * 将秒级unix时间戳转为"yyyy-MM-dd EEE HH:mm"格式, 失败返回空串
     */
    public static String getBizClassHistoryItemFormat(String time) {
        try {
            // Appending "000" to the text scales seconds to milliseconds before parsing; "EEE"
            // gives a short weekday name in the default locale.
            long timestamp = NumberUtil.toLong(time + "000");
            return new SimpleDateFormat("yyyy-MM-dd EEE HH:mm").format(new Date(timestamp));
        } catch (Exception e) {
            LogUtil.e(TAG, "getBizClassHistoryItemFormat  parseLong error:" + e.getMessage());
            return "";
        }
    }

    /**
     * 获得毫秒时间戳对应的中文星期
     */
    public static String getWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        calendar.setTimeZone(TimeZone.getDefault());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each case maps one value to its
        // weekday label.
        switch (dayOfWeek) {
            case 1:
                return "周日";
            case 2:
                return "周一";
            case 3:
                return "周二";
            case 4:
                return "周三";
            case 5:
                return "周四";
            case 6:
                return "周五";
            case 7:
                return "周六";
            default:
                return null;
        }
    }

    public static int dayForWeek(String pTime) {
        int dayForWeek = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        Calendar c = Calendar.getInstance();
        try {
            // If parsing fails, c keeps the current time from getInstance, so today's weekday is
            // used.
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This uses the same Monday=1..Sunday=7 remap as getDayForWeekUTC8; the switch then
        // replaces the index with a string resource id, so the returned int is a resource id, not
        // a day number.
        dayForWeek = c.get(Calendar.DAY_OF_WEEK) != 1 ? (c.get(Calendar.DAY_OF_WEEK) - 1 ) : 7;
        switch (dayForWeek) {
            case 1:
                dayForWeek = R.string.Monday;
                break;
            case 2:
                dayForWeek = R.string.Tuesday;
                break;
            case 3:
                dayForWeek = R.string.Wednesday;
                break;
            case 4:
                dayForWeek = R.string.Thursday;
                break;
            case 5:
                dayForWeek = R.string.Friday;
                break;
            case 6:
                dayForWeek = R.string.Saturday;
                break;
            case 7:
                dayForWeek = R.string.Sunday;
                break;
            default:
                break;
        }

        return dayForWeek;
    }

    public static String getCurrentDate() {
        Long currtimestamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EE");
        format.setTimeZone(TimeZone.getDefault());
        String getCurrentDate = format.format(currtimestamp);
        return getCurrentDate;
    }



    /**
     * 获得形如yyyy-MM-dd EE格式的日期字符串
     *
     * @return
     */
    public static String getDateStringWithWeek(long unixSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EE");
        format.setTimeZone(TimeZone.getDefault());
        // The argument is formatted as a millisecond count.
        String getCurrentDate = format.format(unixSeconds);
        return getCurrentDate;
    }

    /**
     * 获取当前详细系统时间，精确到毫秒
     *
     * @return
     */
    public static String getCurrentDetailDate() {
        Long currtimestamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getDefault());
        String getCurrentDate = format.format(currtimestamp);
        return getCurrentDate;
    }



    public static String getCurrentTime() {
        Long currtimestamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        String getCurrentDate = format.format(currtimestamp);
        return getCurrentDate;
    }

    public static String getCurrentTime(String timeStamp) {
        // Seconds are scaled to milliseconds, and only hours and minutes are shown, in 24-hour
        // form.
        Long time = (NumberUtil.toLong(timeStamp) * 1000 );
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        String date = format.format(time);
        return date;
    }

    /**
     * 精确到分
     *
     * @param timeStamp
     * @return
     */
    public static String getCurrentSpecificTime(String timeStamp) {
        Long time = (NumberUtil.toLong(timeStamp) * 1000 );
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        String date = format.format(time);
        return date;
    }

    /**
     * 获得从今天起连续的日期, 22点10分及之后为5天, 否则为4天
     *
     * @param format 时间格式
     * @return String[]
     */
    public static String[] SelectDates(String format) {
        Long currtimestamp = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat simpleDateFormatHour = new SimpleDateFormat("H");
        simpleDateFormatHour.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat simpleDateFormatMinutes = new SimpleDateFormat("m");
        simpleDateFormatMinutes.setTimeZone(TimeZone.getDefault());

        // "H" and "m" print without leading zeros, for example "8" rather than "08";
        // Integer.decode would read "08" as octal and reject it.
        int hour = Integer.decode(simpleDateFormatHour.format(currtimestamp)).intValue();
        int minutes = Integer.decode(simpleDateFormatMinutes.format(currtimestamp)).intValue();
        // From 22:10 onward five dates are returned, otherwise four. Offsets are whole days, and
        // the largest, 4 * ONE_DAY_IN_MILLIS = 345,600,000, still fits in an int.
        if (hour > 22) {
            return new String[]{simpleDateFormat.format(currtimestamp),
                    simpleDateFormat.format(currtimestamp + ONE_DAY_IN_MILLIS),
                    simpleDateFormat.format(currtimestamp + 2 * ONE_DAY_IN_MILLIS),
                    simpleDateFormat.format(currtimestamp + 3 * ONE_DAY_IN_MILLIS),
                    simpleDateFormat.format(currtimestamp + 4 * ONE_DAY_IN_MILLIS)};
        } else if (hour == 22 && minutes >= 10) {
            return new String[]{simpleDateFormat.format(currtimestamp),
                    simpleDateFormat.format(currtimestamp + ONE_DAY_IN_MILLIS),
                    simpleDateFormat.format(currtimestamp + 2 * ONE_DAY_IN_MILLIS),
                    simpleDateFormat.format(currtimestamp + 3 * ONE_DAY_IN_MILLIS),
                    simpleDateFormat.format(currtimestamp + 4 * ONE_DAY_IN_MILLIS)};
        } else {
            return new String[]{simpleDateFormat.format(currtimestamp), simpleDateFormat.format(currtimestamp + ONE_DAY_IN_MILLIS), simpleDateFormat.format(currtimestamp + 2 * ONE_DAY_IN_MILLIS),
                    simpleDateFormat.format(currtimestamp + 3 * ONE_DAY_IN_MILLIS)};
        }

    }

    /**
     * 标题处日期
     *
     * @param dateTime      yyyy-MM-dd HH:mm
     * @param appendingTime E.g MON
     * @return
     */
    public static String getTitleTime(String dateTime, String appendingTime, boolean showAppendingTime) {
        // Empty input returns ""; otherwise dateTime must contain a space and a date with two
        // dashes, or the array indexing throws.
        if (TextUtils.isEmpty(dateTime) || TextUtils.isEmpty(appendingTime))
            return "";

        String[] dateAndTime = dateTime.split(" ");
        String day = dateAndTime[1];
        String month = dateAndTime[0].split("-")[1];
        String month_day = dateAndTime[0].split("-")[2];
        // With showAppendingTime set, the second line is appendingTime; otherwise it is the time
        // part of dateTime.
        String time = showAppendingTime ? appendingTime : day;

        // Only the first of a month gets the "MM/01" prefix; other days show just the two-digit
        // day, so day "15" with time "10:00" gives "15\n10:00".
        if ("01".equals(month_day))
            return month + "/" + month_day + "\n" + time;
        else
            return month_day + "\n" + time;
    }

    /**
     * 获取从"06:00"到"23:40"、间隔20分钟的时间点字符串
     * @return
     */
    public static String[] getClassTime() {

        StringBuilder tempString = new StringBuilder();
        int startTime = 6;
        int endTime = 24;
        String minute[] = {":00", ":20", ":40"};
        // Hours 6–9 get a leading "0" so every entry has the form HH:mm; three minute marks for
        // each hour from 6 through 23 give 18 * 3 = 54 entries.
        for (int i = startTime; i < 10; i++) {
            for (int j = 0; j < minute.length; j++) {
                tempString.append("0" + i + minute[j]);
                tempString.append(",");
            }
        }
        for (int i = 10; i < endTime; i++) {
            for (int j = 0; j < minute.length; j++) {
                tempString.append(i + minute[j]);
                tempString.append(",");
            }
        }
        // Dropping the last character removes the trailing comma before splitting.
        return tempString.substring(0, tempString.length() - 1).split(",");
    }

    /**
     * 格式化yyyy-MM-dd到yyyyMMdd
     *
     * @param time yyyy-MM-dd HH:mm
     * @return yyyyMMdd
     */
    public static String formatDate(String time) {
        // Only the part before the first space is used, and the three date fields are joined with
        // no separators; input without two dashes throws ArrayIndexOutOfBoundsException.
        String[] dateAndTime = time.split(" ");
        String[] dateString = dateAndTime[0].split("-");
        String date = new StringBuilder()
                .append(dateString[0])
                .append(dateString[1])
                .append(dateString[2])
                .toString();
        return date;
    }

    /**
     * 获取时间段开始时间的小时和分钟
     *
     * @param timeRange hh:mm-hh:mm
     * @return [hh,mm]
     */
    public static String[] formatTime(String timeRange) {
        // Takes the text before the first "-" and splits it on ":", so "08:20-09:00" gives ["08",
        // "20"].
        String startTime[] = timeRange.split("-")[0].split(":");
        return startTime;
    }

    /**
     * 当前时间的分钟数向下取整到20分钟
     * @return
     */
    public static String getCurrentTimeFormat(){
        String currentTime = getCurrentTime();
        String[] split = currentTime.split(":");
        String minuteString = split[1];
        int minute = NumberUtil.toInt(minuteString);
        int minuteRet;
        // The minute is floored to 0, 20 or 40, so "14:37" gives "14:20".
        if(minute >=0 && minute < 20){
            minuteRet = 0;
        }else if(minute >= 20 && minute < 40){
            minuteRet = 20;
        }else{
            minuteRet = 40;
        }
        String retTime = split[0] +":" + minuteRet;
        // A zero result would print as "14:0", so it is rewritten with two zeros; "09:05" gives
        // "09:00".
        if(minuteRet ==0){
            retTime = split[0] +":00";
        }
        return retTime;
    }

    /**
     * 判断两个时间戳是否在同一天
     * @param time1
     * @param time2
     * @return
     */
    public static boolean isSameDay(long time1, long time2) {
        // Non-positive timestamps count as different days, even when they are equal.
        if (time1 > 0 && time2 > 0)
            return DateUtil.isSameDay(new Date(time1), new Date(time2));
        else
            return false;
    }

    /**
     * 判断两个日期是否在同一天
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Both dates are compared as "yyyy-MM-dd" strings in the default zone, so two instants a
        // minute apart on either side of local midnight count as different days.
        String day1 = DateUtil.getDateYearMonthDay(date1);
        String day2 = DateUtil.getDateYearMonthDay(date2);
        if (TextUtils.isEmpty(day1) || TextUtils.isEmpty(day2)) {
            return false;
        }
        return day1.equals(day2);
    }

    /**
     * 得到年月日形式的日期   yyyy-MM-dd
     * @param date 日期
     * @return
     */
    public static String getDateYearMonthDay(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String str = format.format(date);
        return str;
    }

    /**
     * 判断日期是今天、明天、昨天还是其他日期
     * @param time 秒级unix时间戳
     * @return 是今天返回 DateUtil.TODAY,
     *         是明天返回 DateUtil.TOMORROW,
     *         是昨天返回 DateUtil.YESTERDAY,
     *         否则返回  DateUtil.OTHER_DAY;
     */
    public static int isWhichDay(String time) {

        // difference is the gap between the two local midnights in milliseconds, normally a whole
        // multiple of ONE_DAY_IN_MILLIS: 0 gives TODAY, 86,400,000 gives TOMORROW, -86,400,000
        // gives YESTERDAY, and any other value gives OTHER_DAY.
        long difference = DateUtil.getDaysFormNow(time);


        int intday = 0;

        if (difference < ONE_DAY_IN_MILLIS && difference >= 0) {

            intday = TODAY;
        } else if (difference >= ONE_DAY_IN_MILLIS && difference < 2 * ONE_DAY_IN_MILLIS) {
            intday = TOMORROW;
        } else if (difference >= -1 * ONE_DAY_IN_MILLIS && difference < 0) {

            intday = YESTERDAY;
        } else {
            intday = OTHER_DAY;
        }

        return intday;

    }

    /**
     * 获得某个日期相对于今天的时间差
     * @param longDate 比较的时间，秒级unix时间戳
     * @return 返回时间差（小于0表示longDate在今天之前，大于0表现在longDate在今天之后）
     */
    private static long getDaysFormNow(String longDate) {
        long currenttime = System.currentTimeMillis();
        // The current time is converted to a seconds string so that both sides go through the same
        // cutTimeForTimeStamp path.
        String currentTime = (String.valueOf(currenttime / 1000));
        long difference = DateUtil.cutTimeForTimeStamp(longDate) - DateUtil.cutTimeForTimeStamp(currentTime);
        return difference;

    }

    /**
     * 去掉时间戳的时分秒
     * @param unixSeconds unix时间戳
     * @return
     */
    private static long cutTimeForTimeStamp(String unixSeconds) {
        // Formatting to "yyyy-MM-dd" drops the time of day, and parsing it back gives that day's
        // local midnight in milliseconds.
        String date = getDateFromUNIX(unixSeconds);
        long zonedTime = getTimeFromDate(date);
        return zonedTime;
    }

    public static String getStandardString(Date mDate) {
        String sdate;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdate = formatter.format(mDate);
        return sdate;
    }

    /**
     * 获得指定格式的时间
     *
     * @param time
     * @param fmtStr
     * @return
     */
    public static String getDateString(long time, String fmtStr) {

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(fmtStr);
            // An invalid pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException, which is logged and turned into ""; time is read as
            // milliseconds.
            return formatter.format(time);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "getDateString failed." + "e:" + e + ", unixTimestamp:" + time + ", fmtStr:" + fmtStr);
            return "";
        }
    }

    /**
     * 获取日期（精确到毫秒）
     * @param mDate
     * @return
     */
    public static String getLongStandardString(Date mDate) {
        String sdate;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdate = formatter.format(mDate);
        return sdate;
    }

    /**
     * 获取一天开始的时间戳
     *
     * @param now
     * @return
     */
    public static long getStartTimeOfDay(long now) {

        LogUtil.d(TAG, "now:" + now);

        // The device default time zone is used, including daylight saving.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // For example, an instant at 13:45:10.500 local time becomes 00:00:00.000 of the same day.
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long result = calendar.getTimeInMillis();

        return result;
    }

    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Passing false requests the standard-time name, even while daylight saving is in effect.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取时区偏移量
     * @return
     */
    public static int getTimeZoneOffSet() {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset excludes daylight saving and is in milliseconds; dividing by 1000 gives
        // seconds, so UTC+8 gives 28,800.
        int offset = tz.getRawOffset()/1000;
        return offset;
    }

    public static long hoursToMillis(long hours) {
        // For example, 2 hours gives 7,200,000; the long arithmetic keeps large hour counts from
        // overflowing an int.
        return hours * 60 * 60 * 1000;
    }
}
