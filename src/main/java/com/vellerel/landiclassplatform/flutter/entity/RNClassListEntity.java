/*
 * Data holder for one class-list entry: ids, begin time and status kept as strings, a teacher,
 * teaching materials with video and voice lists, and the enrolled students. Every field is public
 * and there is no logic, so the nested types only group fields. Field names keep their underscores
 * and abbreviations as written, so any name-based mapping has to match them exactly.
 */
package com.vellerel.landiclassplatform.flutter.entity;

import java.util.List;

public class RNClassListEntity {

    public String id;
    public String mt_type;
    public String mid;
    public String begin_time;
    public TeacherBean teacher;
    public MaterialsBean materials;
    /**
     * free_try is a String, not a boolean, so callers compare its text value.
     */
    public String free_try;
    public String status;
    /**
     * is_web_test is the only boolean on the entry; it defaults to false when not set.
     */
    public boolean is_web_test;
    /**
     * Null until assigned; an entry may carry several students.
     */
    public List<StudentsBean> students;

    /**
     * Teacher fields, all strings, including is_tester.
     */
    public static class TeacherBean {

        public String tid;
        public String nickname;
        public String pic;
        public String qq;
        public String skype;
        public String catalog;
        public String is_tester;
    }

    /**
     * Material fields, with separate lists of video and voice items.
     */
    public static class MaterialsBean {

        public String mid;
        public String bdl;
        public String mdl;
        public String pic;
        public String cname;
        public String mname;
        public String image_pdf;
        public String pdf_md5;
        public String prev_mdl;
        public String prev_bdl;
        public List<VideosBean> videos;
        public List<VoicesBean> voices;

        public static class VideosBean {

            public String id;
            public String pic;
            public String name;
            public String video;
            public String video_sm;
            public String video_ipad;
            public String voice;
        }

        public static class VoicesBean {

            public String id;
            public String sort;
            public String name;
            public String voice;
            public String voice_md5;
        }
    }

    public static class StudentsBean {

        public String sid;
        public String nickname;
        public String pic;
        public String qq;
        public String skype;
    }
}
