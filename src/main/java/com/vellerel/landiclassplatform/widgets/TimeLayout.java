/*
 * Wraps time_layout as a status panel for a class: it shows a formatted start time, a countdown
 * text and three sections that switch between visible and gone. init caches the child views once,
 * and each setter afterwards changes one of them. The section and countdown setters log an error
 * and return when their view was not found in the layout.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class TimeLayout extends FrameLayout {
    private static final String TAG = "TimeLayout";
    private Context mContext;
    private TextView tvClassTime;
    private FrameLayout mFlTeacherTime;
    private LinearLayout mLlTeacherLately;
    private TextView mTvCountDownTime;
    private FrameLayout mFlClassAlreadyCancel;

    public TimeLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TimeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        // The three-argument inflate attaches the layout to this FrameLayout, so the lookups below
        // search its children; a missing id leaves the field null.
        View view = inflate(context, R.layout.time_layout, this);
        tvClassTime = view.findViewById(R.id.tv_class_time);
        mFlTeacherTime = view.findViewById(R.id.fl_teacher_time);
        mLlTeacherLately = view.findViewById(R.id.ll_teacher_lately);
        mTvCountDownTime = view.findViewById(R.id.tv_countdown_time);
        mFlClassAlreadyCancel = view.findViewById(R.id.fl_class_already_cancel);
    }

    /**
     * startTime is multiplied by 1000 before TimeUtil.getDateClass formats it (1 becomes 1000),
     * and the result is passed as the format argument of string_class_time.
     */
    public void setShowClassTime(long startTime) {
        tvClassTime.setText(mContext.getString(R.string.string_class_time,
                TimeUtil.getDateClass(startTime * 1000)));
    }

    public void setShowTeacherTime(boolean isShow) {
        LogUtil.i(TAG, "setShouldTeacherTime\tisShow:" + isShow);
        if (mFlTeacherTime == null) {
            LogUtil.e(TAG, "Method setShouldTeacherTime mFlTeacherTime is empty");
            return;
        }

        // GONE rather than INVISIBLE, so a hidden section also gives up its space in the layout.
        mFlTeacherTime.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setShowTeacherLately(boolean isShow) {
        LogUtil.i(TAG, "setShowTeacherLately\tisShow:" + isShow);

        if (mLlTeacherLately == null) {
            LogUtil.e(TAG, "Method setShowTeacherLately mLlTeacherLately is empty");
            return;
        }

        mLlTeacherLately.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setShowClassAlreadyCancel(boolean isShow) {
        LogUtil.i(TAG, "setShowClassAlreadyCancel\tisShow:" + isShow);
        if (mFlClassAlreadyCancel == null) {
            LogUtil.e(TAG, "Method setShowClassAlreadyCancel mFlClassAlreadyCancel is empty");
            return;
        }

        mFlClassAlreadyCancel.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setClassCountDownTime(String formatTime) {
        String methodName = "setClassCountDownTime";
        LogUtil.i(TAG, "Method " + methodName);
        if (mTvCountDownTime == null) {
            LogUtil.e(TAG, "Method " + methodName + " is null");
            return;
        }
        // formatTime is shown as given; no formatting happens here.
        mTvCountDownTime.setText(formatTime);
    }
}
