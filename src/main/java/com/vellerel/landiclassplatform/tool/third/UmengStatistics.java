/*
 * Sends the two count events to Umeng under the shared names; page tracking is accepted but does
 * nothing here.
 */
package com.vellerel.landiclassplatform.tool.third;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengStatistics implements IStatisticsEvent {

    @Override
    public void hybridPageStatistics(Context context, String pageName, boolean onPageStart) {

    }

    @Override
    public void vellerel1V1TeacherDetailClickTime(Context context) {
        MobclickAgent.onEvent(context, StatisticsEvent.VELLEREL_1V1_TEACHER_DETAIL_CLICK_TIME);
    }

    @Override
    public void vellerel1v1CourseSelection(Context context) {
        MobclickAgent.onEvent(context, StatisticsEvent.VELLEREL_1V1_COURSE_SELECTION);
    }

}
