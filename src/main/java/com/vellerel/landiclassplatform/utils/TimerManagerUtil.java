/*
 * Schedules Runnables on one java.util.Timer background thread and tracks them, so duplicates are
 * refused and all of them can be cancelled together. Callers wrap each Runnable in
 * TimerTaskWrapper, call init once, then schedule one-shot or fixed-rate work. cancelTask drops a
 * task and readies its wrapper for reuse. destroy stops the timer and sets it to null, so init is
 * needed again before anything more is scheduled.
 */
package com.vellerel.landiclassplatform.utils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManagerUtil {

    private static final String TAG = "TimerManagerUtil";
    private Timer timer;
    /**
     * Holds wrappers by identity, since TimerTaskWrapper does not override equals or hashCode.
     */
    private Set<TimerTaskWrapper> taskList;

    public void init() {
        timer = new Timer();
        taskList = new HashSet<TimerTaskWrapper>();
    }

    /**
     * schedule 一次性任务
     *
     * @param task  具体任务
     * @param delay 延迟时间
     */
    public boolean scheduleOneShot(TimerTaskWrapper task, long delay) {
        LogUtil.d(TAG, "scheduleOneShot task:" + task + ", delay:" + delay);
        if (addTask(task)) {
            timer.schedule(task.getTask(), delay);
            return true;
        }
        return false;
    }

    /**
     * schedule 重复任务
     *
     * @param task   具体任务
     * @param delay  延迟时间
     * @param period 重复周期
     */
    public boolean scheduleRepeat(TimerTaskWrapper task, long delay, long period) {
        LogUtil.d(TAG, "scheduleRepeat task:" + task + ", delay:" + delay + ", period:" + period);
        if (addTask(task)) {
            // Fixed-rate scheduling keeps runs aligned to the first start, so a late run is
            // followed by quick catch-up runs.
            timer.scheduleAtFixedRate(task.getTask(), delay, period);
            return true;
        }
        return false;
    }

    /**
     * 添加任务
     *
     * @param task 具体任务
     */
    private boolean addTask(final TimerTaskWrapper task) {
        if (task == null) {
            return false;
        }
        // A second scheduling of the same wrapper is refused here, before Timer would reject its
        // already scheduled TimerTask.
        if (taskList.contains(task)) {
            LogUtil.e(TAG, "task already exists!");
            return false;
        } else {
            taskList.add(task);
        }
        return true;
    }

    /**
     * 取消任务
     *
     * @param task 具体任务
     */
    public void cancelTask(final TimerTaskWrapper task) {
        LogUtil.d(TAG, "cancelTask task:" + task);
        // A cancelled TimerTask can never be scheduled again, so renew gives the wrapper a fresh
        // one. The task argument must not be null.
        task.getTask().cancel();
        task.renew();
        if (!taskList.contains(task)) {
            LogUtil.e(TAG, "no such task");
            return;
        } else {
            taskList.remove(task);
        }
    }

    /**
     * 销毁定时器
     */
    public void destroy() {
        LogUtil.d(TAG, "destroy");
        if (timer == null) {
            return;
        }
        LogUtil.d(TAG, "task cnt:" + taskList.size());
        Iterator taskIter = taskList.iterator();
        while (taskIter.hasNext()) {
            final TimerTaskWrapper task = (TimerTaskWrapper) taskIter.next();
            LogUtil.d(TAG, "cancel task:" + task);
            task.getTask().cancel();
        }
        timer.cancel();
        timer = null;
    }

    /**
     * TimerTask的包装类
     */
    public static class TimerTaskWrapper {
        private TimerTask task;
        private final Runnable runnable;

        public TimerTaskWrapper(final Runnable runnable) {
            this.runnable = runnable;
            renew();
        }

        /**
         * Replaces the inner TimerTask with a new one that runs the same Runnable.
         */
        private void renew() {
            this.task = new TimerTask() {
                @Override
                public void run() {
                    runnable.run();
                }
            };
        }

        TimerTask getTask() {
            return task;
        }
    }
}
