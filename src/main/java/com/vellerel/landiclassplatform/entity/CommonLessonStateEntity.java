/*
 * Serializable per-lesson completion flags: replay video watched, homework finished, old and h5
 * previews viewed, micro lesson viewed, and a cmc flag. All default to false when absent.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class CommonLessonStateEntity implements Serializable {
    /**
     * 有无观看课程回放视频
     */
    public boolean watch_lesson_rec_video_status;
    public boolean homework_finish_status;//有无完成作业状态
    public boolean old_preview_status;//有无看完教材预习
    public boolean micro_lesson_status;//有无看完微课
    public boolean h5_preview_status;//有无看完教材预习
    public boolean cmc_status;//有无计算令牌兑换
}
