/*
 * Shows a seven-day grid of class time slots, one row per ConstantUtil.TIME_ARRAYS entry, in which
 * the user picks at most one open slot. resetDefaultTimeData() builds the flat cell list with
 * second-based timestamps, and setData() then overlays server Slots onto those cells by matching
 * begin_time strings, so only matched cells get a status and fulfilled value. onBindViewHolder
 * styles each cell from those fields, and the click listener enforces single selection through
 * lastClickPosition and hasClicked, then reports hasClicked to the hosting
 * TeachingTimeChooseActivity. getSelectedValue() reads the chosen cell back as a formatted label
 * plus its timestamp.
 */
package com.vellerel.landiclassplatform.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingTimeChooseActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.TeachingSlotsEntity;
import com.vellerel.landiclassplatform.utils.ConstantUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TeacherTimeAdapter extends RecyclerView.Adapter<TeacherTimeAdapter.Holder> {
    /**
     * Value of a cell's fulfilled field that marks it as full: the tag is shown, the cell is
     * greyed and clicks are ignored.
     */
    public static final String STATUS_IS_FUL_FILLED = "0";
    private static final String TAG = "TeacherTimeAdapter";
    /**
     * Value of a cell's status field that makes it eligible for display as open and for selection;
     * any other value, including null for unmatched cells, leaves it greyed.
     */
    private static final String STATUS_CAN_CLICK = "1";
    /**
     * Flat row-major grid of TIME_ARRAYS.length * DATE_NUMBERS cells; the cell for time row r and
     * day d is at r * 7 + d.
     */
    private List<TimeData> timeList;
    private List<TeachingSlotsEntity.Slots> data;
    private List<TextView> tempTextViewList = new ArrayList<>();
    /**
     * Flat index of the most recently selected cell, or -1 when nothing has been picked since the
     * last setData().
     */
    private int lastClickPosition = -1;
    /**
     * True only while some cell is selected; lastClickPosition can remain set after a deselect, so
     * both are checked together.
     */
    protected boolean hasClicked = false;
    private int DATE_NUMBERS = 7;
    /**
     * Receives the selection state after each accepted click; it may be null, in which case
     * reporting is skipped.
     */
    private TeachingTimeChooseActivity teachingTimeChooseActivity;

    public TeacherTimeAdapter(TeachingTimeChooseActivity teachingTimeChooseActivity) {
        this.teachingTimeChooseActivity = teachingTimeChooseActivity;
        resetDefaultTimeData();
    }

    /**
     * Rebuilds every cell from scratch, dropping status, fulfilled and isClicked, so setData()
     * must call modifyData() after it.
     */
    private void resetDefaultTimeData() {
        if (timeList == null) {
            timeList = new ArrayList<>();
        }
        timeList.clear();
        Long startTime = getStartTime();

        LogUtil.i(TAG, "className:TeacherTimeAdapter" + " " +
                "methodName:TeacherTimeAdapter" + "\t" +
                "startTime:" + startTime);

        // Each cell gets start-of-day seconds plus day * 86400 plus the slot's seconds, e.g.
        // "09:30" on day 2 gives startTime / 1000 + 172800 + 34200, stored as a decimal string for
        // matching against server data.
        for (String timeBefore : ConstantUtil.TIME_ARRAYS) {
            for (int position = 0; position < DATE_NUMBERS; position++) {
                TimeData timeData = new TimeData();
                timeData.timeSpecific = timeBefore;
                // 秒级时间戳
                timeData.beginTime = startTime / 1000L + (position * 86400) +
                        TeacherTimeAdapter.getTimeToSec(timeBefore) + "";
                timeData.position = position;
                timeList.add(timeData);
            }
        }
    }

    //返回今天0点的时间,数据矩阵的起始时间
    private Long getStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Epoch milliseconds used as the grid's day-0 base; resetDefaultTimeData() divides it by
        // 1000.
        return calendar.getTime().getTime();
    }

    /**
     * Parses "HH:mm" into seconds since the start of the day, e.g. "09:30" gives 34200; a missing
     * ':' or non-digit parts throw.
     */
    public static long getTimeToSec(String specificTime) {
        String[] arr = specificTime.split(":");
        //木有做字符串正则判断
        int hour = Integer.parseInt(arr[0]);
        int minutes = Integer.parseInt(arr[1]);
        return minutes * 60 + hour * 3600;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_teacher_time, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Holds the seven time views at indices 0 to 6 and their full tags at 7 to 13, so the tag
        // for column i is at DATE_NUMBERS + i.
        tempTextViewList.clear();
        holder.tvTime1.setText(ConstantUtil.TIME_ARRAYS[position]);
        holder.tvTime2.setText(ConstantUtil.TIME_ARRAYS[position]);
        holder.tvTime3.setText(ConstantUtil.TIME_ARRAYS[position]);
        holder.tvTime4.setText(ConstantUtil.TIME_ARRAYS[position]);
        holder.tvTime5.setText(ConstantUtil.TIME_ARRAYS[position]);
        holder.tvTime6.setText(ConstantUtil.TIME_ARRAYS[position]);
        holder.tvTime7.setText(ConstantUtil.TIME_ARRAYS[position]);

        tempTextViewList.add(holder.tvTime1);
        tempTextViewList.add(holder.tvTime2);
        tempTextViewList.add(holder.tvTime3);
        tempTextViewList.add(holder.tvTime4);
        tempTextViewList.add(holder.tvTime5);
        tempTextViewList.add(holder.tvTime6);
        tempTextViewList.add(holder.tvTime7);

        tempTextViewList.add(holder.tvFullTag1);
        tempTextViewList.add(holder.tvFullTag2);
        tempTextViewList.add(holder.tvFullTag3);
        tempTextViewList.add(holder.tvFullTag4);
        tempTextViewList.add(holder.tvFullTag5);
        tempTextViewList.add(holder.tvFullTag6);
        tempTextViewList.add(holder.tvFullTag7);
        // Before setData() supplies data, rows get labels only, and cells keep whatever styling
        // the layout or a recycled holder left.
        if (data == null) {
            return;
        }
        for (int index = 0; index < DATE_NUMBERS; index++) {
            // Reads the seven cells of this row, e.g. row 3 covers indices 21 to 27.
            TimeData timeData = timeList.get(index + DATE_NUMBERS * position);
            // Three outcomes: open and full shows the tag on a grey cell, open and not full shows
            // blue fill or blue stroke by isClicked, and anything else is grey with the tag
            // hidden.
            if (STATUS_CAN_CLICK.equals(timeData.status)) {//如果状态可以点击
                if (STATUS_IS_FUL_FILLED.equals(timeData.fulfilled)) {
                    tempTextViewList.get(DATE_NUMBERS + index).setVisibility(View.VISIBLE);
                    tempTextViewList.get(index).setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.grey_10));
                    tempTextViewList.get(index).setBackgroundColor(Color.WHITE);
                } else {//如果没有填满的处理逻辑
                    tempTextViewList.get(DATE_NUMBERS + index).setVisibility(View.INVISIBLE);
                    if (timeData.isClicked) {
                        tempTextViewList.get(index).setBackground(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.shape_teacher_time_blue));
                        tempTextViewList.get(index).setTextColor(Color.WHITE);
                    } else {
                        tempTextViewList.get(index).setBackground(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.shape_teacher_time_blue_stroke));
                        tempTextViewList.get(index).setTextColor(Color.parseColor("#29D5E5"));
                    }
                }
                // Skips the grey fallback below, which is reserved for cells whose status is not
                // clickable.
                continue;
            }
            tempTextViewList.get(DATE_NUMBERS + index).setVisibility(View.INVISIBLE);
            tempTextViewList.get(index).setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.grey_10));
            tempTextViewList.get(index).setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return ConstantUtil.TIME_ARRAYS.length;
    }

    /**
     * Clears the previous selection before rebuilding, so a stale lastClickPosition cannot point
     * into the new data.
     */
    public void setData(List<TeachingSlotsEntity.Slots> data) {
        this.data = data;
        hasClicked = false;
        lastClickPosition = -1;
        resetDefaultTimeData();
        modifyData();
        notifyDataSetChanged();
    }

    private void modifyData() {
        if (data == null) {
            LogUtil.i(TAG, "className:TeacherTimeAdapter" + " " +
                    "methodName:modifyData" + " " +
                    "data is null");
            return;
        }

        // Nested scan, Slots times cells: a Slots entry whose begin_time has no exact string
        // match, such as one in milliseconds or outside the seven days, changes nothing.
        for (TeachingSlotsEntity.Slots timeData : data) {
            String startTime = timeData.begin_time;
            for (TimeData td : timeList) {
                // Cells that no Slots entry matches keep a null status and so stay unclickable.
                if (td.beginTime.equals(startTime)) {
                    td.status = timeData.status;
                    td.fulfilled = timeData.fulfilled;
                }
            }
        }
    }

    /**
     * @return time[0]:标识语句的时间，time[1]:标识时间戳
     */
    public String[] getSelectedValue() {
        // Returns null when nothing is selected, including after the user deselects the last
        // picked cell.
        if (hasClicked && lastClickPosition != -1) {
            TimeData timeData = timeList.get(lastClickPosition);
            LogUtil.i(TAG, "className:TeacherTimeAdapter" + " " +
                    "methodName:getSelectedValue" + "\t" +
                    "timeData:" + timeData);
            String beginTime = timeData.beginTime;
            // Produces a label like "2020年01月06日 周一 09:30", with the weekday name taken from the
            // default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 EE HH:mm");
            //EE 表示星期
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            // beginTime holds seconds, so it is scaled to milliseconds before formatting.
            String time = simpleDateFormat.format(NumberUtil.toLong(beginTime) * 1000L);
            LogUtil.i(TAG, "className:TeacherTimeAdapter" + " " +
                    "methodName:getSelectedValue" + "\t" +
                    "time:" + time);
            // Index 0 is the display label and index 1 the seconds timestamp string that matched
            // the server slot.
            return new String[]{time, beginTime};
        }
        return null;
    }

    /**
     * One grid cell; status and fulfilled stay null until modifyData() copies them from a matching
     * server slot.
     */
    public static class TimeData {
        public String status;
        public String beginTime;//开始时间
        public String fulfilled;
        public int position;//0-6
        public boolean isClicked;
        public String timeSpecific;

        @Override
        public String toString() {
            return "TimeData{" +
                    "status='" + status + '\'' +
                    ", beginTime='" + beginTime + '\'' +
                    ", position=" + position +
                    ", isClicked=" + isClicked +
                    ", timeSpecific='" + timeSpecific + '\'' +
                    '}';
        }
    }

    /**
     * Uses the hour returned by TimeUtil.getHourOfToday(); 18 and later counts as after 18:00.
     */
    private boolean isTimeAfter18Clock() {
        return TimeUtil.getHourOfToday() >= 18;
    }

    /**
     * Holds one time row: seven time cells and seven full tags, with listeners fixed to column
     * indices 0 to 6.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView tvTime1;
        TextView tvTime2;
        TextView tvTime3;
        TextView tvTime4;
        TextView tvTime5;
        TextView tvTime6;
        TextView tvTime7;
        TextView tvFullTag1;
        TextView tvFullTag2;
        TextView tvFullTag3;
        TextView tvFullTag4;
        TextView tvFullTag5;
        TextView tvFullTag6;
        TextView tvFullTag7;

        public Holder(View itemView) {
            super(itemView);
            tvTime1 = (TextView) itemView.findViewById(R.id.tv_time1);
            tvTime2 = (TextView) itemView.findViewById(R.id.tv_time2);
            tvTime3 = (TextView) itemView.findViewById(R.id.tv_time3);
            tvTime4 = (TextView) itemView.findViewById(R.id.tv_time4);
            tvTime5 = (TextView) itemView.findViewById(R.id.tv_time5);
            tvTime6 = (TextView) itemView.findViewById(R.id.tv_time6);
            tvTime7 = (TextView) itemView.findViewById(R.id.tv_time7);
            tvFullTag1 = (TextView) itemView.findViewById(R.id.tv_full_tag1);
            tvFullTag2 = (TextView) itemView.findViewById(R.id.tv_full_tag2);
            tvFullTag3 = (TextView) itemView.findViewById(R.id.tv_full_tag3);
            tvFullTag4 = (TextView) itemView.findViewById(R.id.tv_full_tag4);
            tvFullTag5 = (TextView) itemView.findViewById(R.id.tv_full_tag5);
            tvFullTag6 = (TextView) itemView.findViewById(R.id.tv_full_tag6);
            tvFullTag7 = (TextView) itemView.findViewById(R.id.tv_full_tag7);
            tvTime1.setOnClickListener(new TextViewClickListener(0));
            tvTime2.setOnClickListener(new TextViewClickListener(1));
            tvTime3.setOnClickListener(new TextViewClickListener(2));
            tvTime4.setOnClickListener(new TextViewClickListener(3));
            tvTime5.setOnClickListener(new TextViewClickListener(4));
            tvTime6.setOnClickListener(new TextViewClickListener(5));
            tvTime7.setOnClickListener(new TextViewClickListener(6));
        }

        /**
         * Lets the activity enable or disable its order button from the current hasClicked.
         */
        private void setOrderClassStatus() {
            if (teachingTimeChooseActivity != null) {
                teachingTimeChooseActivity.setOrderClassButtonStatus(hasClicked);
            }
        }

        public class TextViewClickListener implements View.OnClickListener {

            private int position;//0-6

            public TextViewClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                TimeData timeData;
                int layoutPosition = getLayoutPosition();
                // Maps the clicked view back to its cell, e.g. layout row 4, column 6 gives 7 * 4
                // + 6 = 34.
                int realPosition = DATE_NUMBERS * layoutPosition + position;

                LogUtil.i(TAG, "className:TextViewClickListener" + " " +
                        "methodName:onClick" + "\t" +
                        "layoutPosition:" + layoutPosition + "\t" +
                        "realPosition:" + realPosition);

                timeData = timeList.get(realPosition);
                // 第7天的时段在18:00后才开放
                if (position == 6 && !isTimeAfter18Clock()) {
                    ToastUtil.showLong(MyApplication.getInstance().getString(R.string.string_teacher_class_open_time_18));
                    return;
                }
                // Only open, non-full cells react; clicks on any other cell change nothing and
                // send no update to the activity.
                if (STATUS_CAN_CLICK.equals(timeData.status) && !STATUS_IS_FUL_FILLED.equals(timeData.fulfilled)) {
                    // First pick since setData(): select this cell.
                    if (lastClickPosition == -1) {
                        timeData.isClicked = true;
                        hasClicked = true;
                        lastClickPosition = realPosition;
                    } else {
                        if (hasClicked) {
                            // Clicking the selected cell again clears it but keeps
                            // lastClickPosition, which the hasClicked == false branch below later
                            // overwrites.
                            if (lastClickPosition == realPosition) {
                                timeData.isClicked = false;
                                hasClicked = false;
                            } else {
                                // Moving the selection: clear the old cell first so that only one
                                // cell is ever marked clicked.
                                timeList.get(lastClickPosition).isClicked = false;

                                timeData.isClicked = true;
                                hasClicked = true;
                                lastClickPosition = realPosition;
                            }
                        } else {
                            // Nothing selected after a deselect; the previous cell's flag is
                            // already false, so only the new cell needs marking.
                            timeData.isClicked = true;
                            hasClicked = true;
                            lastClickPosition = realPosition;
                        }
                    }
                    // Reports before the repaint; the activity sees true whenever a cell is now
                    // selected.
                    setOrderClassStatus();
                    notifyDataSetChanged();
                }
            }
        }
    }
}
