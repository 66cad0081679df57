/*
 * Models a class playback record: data holds the class info, a timeline of actions and the
 * recorded videos. Each action carries absolute and relative time fields and an action_content
 * whose DataBean holds that action's details, such as text, page turns, media or a drawn object. A
 * drawn object is an ObjectdetailBean wrapping an ElementBean that holds the color, size, type and
 * a flat list of integers. Gson maps the JSON key class onto classX because class is a Java
 * keyword.
 */
package com.vellerel.landiclassplatform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class PlaybackDetailEntity extends BaseEntity {

    public DataBeanX data;

    /**
     * One drawn element; color is a long, so values above Integer.MAX_VALUE still fit.
     */
    public class ElementBean {

        public long color;
        public int page;
        public int size;
        public int type;
        /**
         * isFill is a string, not a boolean, so checks on it must compare text.
         */
        public String isFill;
        public List<Integer> ptArray;

        @Override
        public String toString() {
            return "ElementBean{" +
                    "color=" + color +
                    ", page=" + page +
                    ", size=" + size +
                    ", type=" + type +
                    ", isFill='" + isFill + '\'' +
                    ", ptArray=" + ptArray +
                    '}';
        }
    }

    /**
     * Wraps an element together with an int version.
     */
    public class ObjectdetailBean {

        public ElementBean element;
        public int version;

        @Override
        public String toString() {
            return "ObjectdetailBean{" +
                    "element=" + element +
                    ", version=" + version +
                    '}';
        }
    }


    /**
     * Sender fields, two timestamp fields and a type, with the action's payload held in data.
     */
    public class ActionContentBean implements Serializable {

        public DataBean data;
        public int sender;
        public long timestamp;
        public long timestamp_micro;
        public int sender_category;
        public String _id;
        public int type;
    }

    /**
     * One timeline entry; start_time_relative is an int, while ts and ts_micro are longs.
     */
    public class ActionBean implements Serializable {

        public long ts_micro;
        public long ts;
        public String action_type;
        public String user_category;
        public ActionContentBean action_content;
        public int start_time_relative;
        public String action_name;
        public String class_id;

    }

    /**
     * One recorded video; the begin and end times each have a relative int and an offset int,
     * while begin_time and duration are strings.
     */
    public class VideoBean implements Serializable {

        public String cls_rcd_id;
        public String user_id;
        public String video_url;
        public String size;
        public boolean is_teacher;
        public int begin_time_relative_offset;
        public boolean is_student;
        public String duration;
        public String begin_time;
        public int end_time_relative;
        public int end_time_relative_offset;
        public int begin_time_relative;
        public String video;
        public String real_path;
        public String type;
        public String nodehost;
        public String nickname;

    }

    /**
     * A static nested class, so it can be created without a PlaybackDetailEntity instance, unlike
     * the non-static inner beans here.
     */
    public static class CourseWareChange{
        public String change_time;
        public int change_time_relative;
        public String change_type;
    }

    public class StudentsBean implements Serializable {

        public String sid;
        public String sname;
    }

    /**
     * Class metadata with teacher, student and material ids, an animation course and the list of
     * courseware changes.
     */
    public class ClassBean implements Serializable {

        public String id;
        public String mid;
        public String is_archived;
        public String pdf_url;
        public String pdf_url_proxy;
        public String free_try;
        public String tid;
        public String tname;
        public String stype;
        public String begin_time;
        public String stype_name;
        public String mt_name;
        public String cp_mid;
        public List<StudentsBean> students;
        public CommonAnimationCourse animation_course;
        public List<CourseWareChange> courseware_change;

    }

    public class DataBeanX implements Serializable {
        @SerializedName("class")
        public ClassBean classX;

        public List<ActionBean> action;

        public List<VideoBean> video;

    }


    /**
     * Payload of one action; which fields are filled depends on the action, so unset ints read as
     * 0 and unset objects as null.
     */
    public static class DataBean implements Serializable {

        public String classid;
        public String mtlid;
        public int prePage;// 上一页翻页事件
        public ObjectdetailBean objectdetail;
        public int page;
        public int fontSize;
        public int fontWeight;
        public int fontStyle;
        public long color;
        public int[] rect;//0 x 1y 2w 3h
        public String fontFamily;
        public String text;
        public String data;
        public String mid;
        public String name;
        public int toPage;// 下一页翻页事件
        public int type;
        public int objecttype;
        public int atPage;
        public String video;
        public String videoid;
        public String voice;

        @Override
        public String toString() {
            // Prints every field; Arrays.toString renders rect as [x, y, w, h], or as null when it
            // is unset.
            return "DataBean{" +
                    "classid='" + classid + '\'' +
                    ", mtlid='" + mtlid + '\'' +
                    ", prePage=" + prePage +
                    ", toPage=" + toPage +
                    ", atPage=" + atPage +
                    ", objectdetail=" + objectdetail +
                    ", objecttype=" + objecttype +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    ", video='" + video + '\'' +
                    ", videoid='" + videoid + '\'' +
                    ", voice='" + voice + '\'' +
                    ", color=" + color +
                    ", page=" + page +
                    ", rect=" + Arrays.toString(rect) +
                    ", fontFamily='" + fontFamily + '\'' +
                    ", fontStyle=" + fontStyle +
                    ", fontWeight=" + fontWeight +
                    ", fontSize=" + fontSize +
                    ", text='" + text + '\'' +
                    ", mid='" + mid + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }
    }
}
