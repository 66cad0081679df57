/*
 * Keeps DownloadService running by scheduling a periodic job whose service starts it again when
 * ServiceAliveUtils.isServiceAlice reports false. startJobScheduler has to be called to register
 * the job; the singleton only wraps the system JobScheduler and the application context.
 */
package com.vellerel.landiclassplatform.global;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vellerel.landiclassplatform.service.keepalive.DownloadService;
import com.vellerel.landiclassplatform.utils.ServiceAliveUtils;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 保活 -- JobSchedule -- 任务计划：定时检查 DownloadService，不在运行时重新启动它。
 */
public class JobSchedulerManager {

    private static final String TAG = "JobSchedulerManager";
    private static final int JOB_ID = 1;
    /**
     * 检查间隔：系统允许的最短周期 15 分钟
     */
    private static final long JOB_INTERVAL = 15 * 60 * 1000;

    private static JobSchedulerManager mJobManager;
    private final Context mContext;
    private final JobScheduler mJobScheduler;

    private JobSchedulerManager(Context context) {
        // Only the application context is kept, so the static instance holds no Activity.
        mContext = context.getApplicationContext();
        mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static synchronized JobSchedulerManager getJobSchedulerInstance(Context context) {
        if (mJobManager == null) {
            mJobManager = new JobSchedulerManager(context);
        }
        return mJobManager;
    }

    public void startJobScheduler() {
        // Reusing JOB_ID makes a repeated call replace the earlier job instead of adding a second
        // one.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(mContext, AliveJobService.class))
                .setPeriodic(JOB_INTERVAL)
                .build();
        // A result of 1 means scheduled (RESULT_SUCCESS), and 0 means the system rejected the job.
        int result = mJobScheduler.schedule(jobInfo);
        LogUtil.i(TAG, "className:JobSchedulerManager methodName:startJobScheduler" + "\tresult:" + result);
    }

    /**
     * 任务计划到点时执行：DownloadService 不在运行就把它拉起来。
     */
    public static class AliveJobService extends JobService {
        @Override
        public boolean onStartJob(JobParameters params) {
            if (!ServiceAliveUtils.isServiceAlice()) {
                startService(new Intent(this, DownloadService.class));
            }
            // Returning false tells the system the work is already done, so jobFinished is not
            // needed.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            // Returning false means the interrupted run is not rescheduled, while the periodic
            // schedule itself continues.
            return false;
        }
    }
}
