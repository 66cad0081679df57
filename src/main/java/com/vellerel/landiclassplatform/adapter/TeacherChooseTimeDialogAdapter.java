/*
 * Builds a grid of class time slots for a RecyclerView, with one row per entry of
 * ConstantUtil.TIME_ARRAYS and seven day columns starting from the base time given by
 * getStartTime(), and lets the user toggle any number of cells. The constructor precomputes one
 * TimeData per cell in the flat list timeList, each tagged with a millisecond start timestamp.
 * Clicks flip the cell's isClicked flag and add or remove its beginTime string in mArraySet, then
 * repaint every row. getArraySet() hands out that set, and resetData() clears both the set and the
 * flags so they stay in step.
 */
package com.vellerel.landiclassplatform.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.ConstantUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TeacherChooseTimeDialogAdapter extends RecyclerView.Adapter<TeacherChooseTimeDialogAdapter.Holder> {
    private static final String TAG = "TeacherTimeAdapter";
    /**
     * Flat row-major grid of TIME_ARRAYS.length * DATE_NUMBERS cells; the cell for time row r and
     * day column d sits at r * DATE_NUMBERS + d.
     */
    private List<TimeData> timeList;
    /**
     * Scratch list refilled on each bind so that list index equals day column; it holds views only
     * for the duration of one onBindViewHolder call.
     */
    private List<TextView> tempTextViewList = new ArrayList<>();
    private int lastClickPosition = -1;
    /**
     * Days per row; also the stride of timeList and the number of TextViews each row layout
     * provides.
     */
    private int DATE_NUMBERS = 7;
    //存储已经点击时间的集合
    private ArraySet<String> mArraySet;

    public TeacherChooseTimeDialogAdapter() {
        timeList = new ArrayList<>();
        mArraySet = new ArraySet<>();
        // Base epoch milliseconds that every cell adds its day and time-of-day offsets to.
        Long startTime = getStartTime();

        LogUtil.i(TAG, "className:TeacherTimeAdapter" + " " +
                "methodName:TeacherTimeAdapter" + "\t" +
                "startTime:" + startTime);

        // Outer loop over time rows, inner loop over days, which yields the row-major order
        // onBindViewHolder and onClick index into; e.g. for "09:30" on day 3 the begin time is
        // startTime + 259200000 + 34200000.
        for (String timeBefore : ConstantUtil.TIME_ARRAYS) {
            for (int position = 0; position < DATE_NUMBERS; position++) {
                TimeData timeData = new TimeData();
                timeData.timeSpecific = timeBefore;
                // 毫秒时间戳
                timeData.beginTime = startTime + (position * 86400000) +
                        TeacherChooseTimeDialogAdapter.getTimeToSec(timeBefore) + "";
                timeData.position = position;
                timeList.add(timeData);
            }
        }
    }

    /**
     * Clearing the set and the flags together keeps mArraySet matching exactly the cells shown as
     * clicked.
     */
    public void resetData() {
        mArraySet.clear();
        resetTimeList();
    }


    private void resetTimeList() {
        for (TimeData data : timeList) {
            data.isClicked = false;
        }
        // A full refresh, because any row may hold a cell whose flag just changed.
        notifyDataSetChanged();
    }

    //返回今天0点的时间
    private Long getStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return calendar.getTime().getTime();
    }

    // 将 "HH:mm" 转换为当天的毫秒偏移
    public static long getTimeToSec(String specificTime) {
        // An input with no ':' makes arr[1] throw ArrayIndexOutOfBoundsException, and non-digit
        // parts make parseInt throw NumberFormatException.
        String[] arr = specificTime.split(":");
        //木有做字符串正则判断
        int hour = Integer.parseInt(arr[0]);
        int minutes = Integer.parseInt(arr[1]);
        // Milliseconds since the start of the day, e.g. "09:30" gives (30 * 60 + 9 * 3600) * 1000
        // = 34200000; the int product stays in range for any hour up to 23.
        return (minutes * 60 + hour * 3600) * 1000;
    }

    @Override
    public TeacherChooseTimeDialogAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        TeacherChooseTimeDialogAdapter.Holder holder = new TeacherChooseTimeDialogAdapter.Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_teacher_time, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final TeacherChooseTimeDialogAdapter.Holder holder, final int position) {
        tempTextViewList.clear();
        // All seven cells of a row show the same time label; the column alone tells which day it
        // is.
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

        // Reads the seven cells of this row from the flat list, e.g. row 2 covers timeList indices
        // 14 to 20.
        for (int index = 0; index < DATE_NUMBERS; index++) {
            TimeData timeData = timeList.get(index + DATE_NUMBERS * position);

            // Both branches set background and text colour, because recycled holders carry the
            // styling of whatever row they showed before.
            if (timeData.isClicked) {
                tempTextViewList.get(index).setBackground(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.shape_teacher_time_blue));
                tempTextViewList.get(index).setTextColor(Color.WHITE);
            } else {
                tempTextViewList.get(index).setBackgroundColor(Color.WHITE);
                tempTextViewList.get(index).setTextColor(Color.parseColor("#29D5E5"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One RecyclerView item per time row; timeList has seven times as many entries.
        return ConstantUtil.TIME_ARRAYS.length;
    }

    /**
     * Holds the seven day cells of one time row; each cell gets a click listener once, at
     * creation.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView tvTime1;
        TextView tvTime2;
        TextView tvTime3;
        TextView tvTime4;
        TextView tvTime5;
        TextView tvTime6;
        TextView tvTime7;

        public Holder(View itemView) {
            super(itemView);
            tvTime1 = (TextView) itemView.findViewById(R.id.tv_time1);
            tvTime2 = (TextView) itemView.findViewById(R.id.tv_time2);
            tvTime3 = (TextView) itemView.findViewById(R.id.tv_time3);
            tvTime4 = (TextView) itemView.findViewById(R.id.tv_time4);
            tvTime5 = (TextView) itemView.findViewById(R.id.tv_time5);
            tvTime6 = (TextView) itemView.findViewById(R.id.tv_time6);
            tvTime7 = (TextView) itemView.findViewById(R.id.tv_time7);
            // The column index is fixed per listener, while the row is read at click time, so a
            // recycled holder still maps to the correct cell.
            tvTime1.setOnClickListener(new TextViewClickListener(0));
            tvTime2.setOnClickListener(new TextViewClickListener(1));
            tvTime3.setOnClickListener(new TextViewClickListener(2));
            tvTime4.setOnClickListener(new TextViewClickListener(3));
            tvTime5.setOnClickListener(new TextViewClickListener(4));
            tvTime6.setOnClickListener(new TextViewClickListener(5));
            tvTime7.setOnClickListener(new TextViewClickListener(6));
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
                // Converts row and column back to the flat index, e.g. layout row 3, column 5
                // gives 7 * 3 + 5 = 26.
                int realPosition = DATE_NUMBERS * layoutPosition + position;

                LogUtil.i(TAG, "className:TextViewClickListener" + " " +
                        "methodName:onClick" + "\t" +
                        "layoutPosition:" + layoutPosition + "\t" +
                        "realPosition:" + realPosition);

                timeData = timeList.get(realPosition);
                // Toggles the cell and mirrors the change in mArraySet, which stores beginTime
                // millisecond strings; the set's uniqueness means repeated adds cannot duplicate
                // an entry.
                if (timeData.isClicked) {
                    timeData.isClicked = false;
                    mArraySet.remove(timeData.beginTime);
                } else {
                    timeData.isClicked = true;
                    mArraySet.add(timeData.beginTime);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * One grid cell: its start timestamp in milliseconds as a decimal string, its day column, its
     * toggle state and its "HH:mm" label.
     */
    public static class TimeData {
        public String beginTime;
        public int position;//0-6
        public boolean isClicked;
        public String timeSpecific;

        @Override
        public String toString() {
            return "TimeData{" +
                    ", beginTime='" + beginTime + '\'' +
                    ", position=" + position +
                    ", isClicked=" + isClicked +
                    ", timeSpecific='" + timeSpecific + '\'' +
                    '}';
        }

    }

    /**
     * Returns the adapter's own set object, so later clicks or resetData() also change what the
     * caller holds.
     */
    public ArraySet<String> getArraySet() {
        return mArraySet;
    }
}
