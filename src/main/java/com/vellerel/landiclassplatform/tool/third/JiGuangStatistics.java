/*
 * Sends page and count events to JiGuang analytics, logging each page call first.
 */
package com.vellerel.landiclassplatform.tool.third;

import android.content.Context;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class JiGuangStatistics implements IStatisticsEvent {

    private static final String TAG = "JiGuangStatistics";

    @Override
    public void hybridPageStatistics(Context context, String name, boolean onPageStart) {
        LogUtil.i(TAG, "className:JiGuangStatistics methodName:hybridPageStatistics"
                + "\t" + "pageName:" + name + "\t" + "pageStart:" + onPageStart);
        if (onPageStart) {
            JAnalyticsInterface.onPageStart(context, name);
        } else {
            JAnalyticsInterface.onPageEnd(context, name);
        }
    }

    @Override
    public void vellerel1V1TeacherDetailClickTime(Context context) {
        // Each call records one count event named by the shared constant, so the name matches the
        // one UmengStatistics sends.
        JAnalyticsInterface.onEvent(context, new CountEvent(StatisticsEvent.VELLEREL_1V1_TEACHER_DETAIL_CLICK_TIME));
    }

    @Override
    public void vellerel1v1CourseSelection(Context context) {
        JAnalyticsInterface.onEvent(context, new CountEvent(StatisticsEvent.VELLEREL_1V1_COURSE_SELECTION));
    }
}
