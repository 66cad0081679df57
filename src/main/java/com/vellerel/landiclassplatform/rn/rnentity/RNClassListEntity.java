/*
 * Plain data holder for one class in a class list: the class record plus its teacher, its teaching
 * materials and its students, each kept as a nested static class of public fields. Nothing here
 * sets defaults or checks values, so every reference field stays null and is_web_test stays false
 * until something assigns them. Apart from is_web_test, every scalar value is a String, including
 * numeric-looking ones such as status, ids and sort, so comparisons are text comparisons.
 */
package com.vellerel.landiclassplatform.rn.rnentity;

import java.util.List;

/**
 * 课程列表实体类
 */
public class RNClassListEntity {

    /**
     * 课程编号
     */
    public String id;
    /**
     * 课程起始时间
     */
    public String begin_time;
    /**
     * 正式课、或试听课等，和后台对应的
     */
    public String mt_type;
    /**
     * 课程教师实体
     */
    public TeacherBean teacher;
    /**
     * 课程素材实体
     */
    public MaterialsBean materials;
    /**
     * 学生实体
     */
    public List<StudentsBean> students;
    /**
     * 确定是否为audiovis的字段
     */
    public String mid;
    /**
     * 体验课和正常课的标识
     */
    public String free_try;
    /**
     * 课程状态；
     * 10:已预约/未开始  1：进行中 2：结束 3：取消课程/停课中
     * 6：已取消 7：已开始 8: 预约中，处于danger状态(即老师申请直接开课后收到此状态，耐心等待)
     */
    public String status;
    /**
     * 是否进行网络测试的标志位
     */
    public boolean is_web_test;

    /**
     * Only image_pdf and each voice entry carry an md5 beside their link; videos have none.
     */
    public static class MaterialsBean {
        /**
         * 素材编号
         */
        public String mid;
        /**
         * 课程名称
         */
        public String cname;
        /**
         * 课程配图
         */
        public String pic;
        /**
         * 用于产品课列表的头图
         */
        public String image_pdf;
        /**
         * image_pdf对应的md5
         */
        public String pdf_md5;
        /**
         * 素材名称
         */
        public String mname;
        /**
         * 素材适配(课程用)
         */
        public String mdl;
        /**
         * 素材适配(课程用)
         */
        public String bdl;
        /**
         * 分辨率适配
         */
        public String prev_mdl;
        /**
         * 分辨率适配
         */
        public String prev_bdl;
        /**
         * Neither list has an initializer, so both are null until assigned and need a null check
         * before iteration.
         */
        public List<VoicesBean> voices;
        public List<VideosBean> videos;

        /**
         * sort is a String, so ordering by it as text puts "10" before "2"; convert it to a number
         * first if numeric order is needed.
         */
        public static class VoicesBean {
            /**
             * 音频编号
             */
            public String id;
            /**
             * 音频链接
             */
            public String voice;
            /**
             * 其对应md5
             */
            public String voice_md5;
            /**
             * 排序
             */
            public String sort;
            /**
             * 音频名称
             */
            public String name;
        }

        public static class VideosBean {
            /**
             * 视频编号
             */
            public String id;
            /**
             * 视频名称
             */
            public String name;
            /**
             * 视频配图
             */
            public String pic;
            /**
             * 视频(大屏)
             */
            public String video;
            /**
             * 视频(iPad)
             */
            public String video_ipad;
            /**
             * 用作分辨率适配(大屏)
             */
            public String video_sm;
            /**
             * 视频音频
             */
            public String voice;
        }
    }

    /**
     * is_tester is a String rather than a boolean, so its value must be compared as text.
     */
    public static class TeacherBean {
        /**
         * 教师编号
         */
        public String tid;
        /**
         * qq
         */
        public String qq;
        /**
         * skype
         */
        public String skype;
        /**
         * 教师为本次课程安排的新图片
         */
        public String pic;
        /**
         * 课程所属教研
         */
        public String catalog;
        /**
         * 是否是正常老师
         */
        public String is_tester;
        /**
         * 教师名称
         */
        public String nickname;
    }

    /**
     * Carries the same contact and display fields as the teacher, minus catalog and the tester
     * flag.
     */
    public static class StudentsBean {
        /**
         * 学生编号
         */
        public String sid;
        /**
         * qq
         */
        public String qq;
        /**
         * skype
         */
        public String skype;
        /**
         * 学生为本次课程安排的新图片
         */
        public String pic;
        /**
         * 学生名称
         */
        public String nickname;
    }
}
