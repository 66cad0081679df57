/*
 * Serializable DaZao home page data: current class info with begin time, a date breakdown, booking
 * URL, material and class id, plus the new material id and a scheduling state of 0, 1 or 2.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class DaZaoData  implements Serializable {

    public ClassInfoBean classInfo;// 课程信息
    public int ldMid;//当前课程新MaterialId
    public int state;//排课状态，状态：0、教师空闲，1、教师预约占用，2、课程进行中

    /**
     * The nested types are static and Serializable, so a DaZaoData held in
     * CommonResultEntity.dz_data serializes as one object graph.
     */
    public static class ClassInfoBean implements Serializable {
        public String beginTime;
        public DateInfoBean dateInfo;
        public String bookClsUrl;
        public MaterialBean material;
        public int classId;
    }

    public static class DateInfoBean implements Serializable {
        public String week;
        public String month;
        public String slotTimeEnd;
        public String day;
        public String slotTimeStart;
        public int isCurrentDay;
    }

    public static class MaterialBean implements Serializable {
        public int mid;
        public String cover;
        public String title;
        public String unitName;
        public String subCateName;
        public String cateName;
    }

}
