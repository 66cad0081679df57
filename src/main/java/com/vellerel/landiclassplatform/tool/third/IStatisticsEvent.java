/*
 * Declares the analytics calls the app makes, page start and end plus two named count events, so
 * JiGuang and Umeng back ends can be swapped.
 */
package com.vellerel.landiclassplatform.tool.third;

import android.content.Context;

import androidx.annotation.StringDef;

public interface IStatisticsEvent {

    /**
     * Limits event name arguments to these two string constants.
     */
    @StringDef({StatisticsEvent.VELLEREL_1V1_COURSE_SELECTION, StatisticsEvent.VELLEREL_1V1_TEACHER_DETAIL_CLICK_TIME})
    @interface StatisticsEvent {
        String VELLEREL_1V1_COURSE_SELECTION = "vellerel_1v1_course_selection";
        String VELLEREL_1V1_TEACHER_DETAIL_CLICK_TIME = "vellerel_1v1_teacher_detail_click_time";
    }

    void hybridPageStatistics(Context context, String pageName, boolean onPageStart);
    void vellerel1V1TeacherDetailClickTime(Context context);
    void vellerel1v1CourseSelection(Context context);
}
