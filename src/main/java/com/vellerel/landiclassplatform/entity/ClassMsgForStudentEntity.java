package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class ClassMsgForStudentEntity extends BaseEntity {

    /**
     * data : {"class_msg_for_student":[{"content_cn":"老师没有开启摄像头，请督促老师完成用摄像头。","content_en":"The teacher did not turn on the camera, please urge the teacher to use the camera."},{"content_cn":"老师没有开启麦克风，请督促老师完成用麦克风。","content_en":"The teacher did not turn on the microphone, please urge the teacher to use the microphone."},{"content_cn":"抱歉，老师没有做好上课前准备，请到系统给出评分和评分原因并提供给家长。","content_en":"Sorry, the teacher did not prepare for class properly, please give the score and the reason for the score to the system and provide it to the parents."}]}
     */

    public String time;
    public DataBean data;

    public static class DataBean {
        public List<ClassMsgForStudentBean> class_msg_for_student;
    }

    /**
     * Each message has Chinese and English text side by side.
     */
    public static class ClassMsgForStudentBean {
        /**
         * content_cn : 老师没有开启摄像头，请督促老师完成用摄像头。
         * content_en : The teacher did not turn on the camera, please urge the teacher to use the camera.
         */

        public String content_cn;
        public String content_en;
        //增加一个勾勾是否显示的标志位
        public boolean chooseStatus;

        /**
         * chooseStatus is included so logs show which message is ticked.
         */
        @Override
        public String toString() {
            return "ClassMsgForStudentBean{" +
                    "content_cn='" + content_cn + '\'' +
                    ", content_en='" + content_en + '\'' +
                    ", chooseStatus=" + chooseStatus +
                    '}';
        }
    }
}
