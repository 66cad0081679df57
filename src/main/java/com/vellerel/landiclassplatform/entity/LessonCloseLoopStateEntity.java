/*
 * Lesson state plus a boxed final-state Boolean, which stays null until it is set.
 */
package com.vellerel.landiclassplatform.entity;

public class LessonCloseLoopStateEntity  extends BaseEntity {

    public Data data;

    public static class Data {
        public CommonLessonStateEntity lesson_state;
        public Boolean lesson_final_state;// 老师端返回的最终闭环状态

    }
}
