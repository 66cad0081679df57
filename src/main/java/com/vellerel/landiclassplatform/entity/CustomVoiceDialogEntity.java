/*
 * Response for the custom voice prompt dialog. Implementing CustomVoiceDialogDataInterface lets it
 * be passed wherever that interface is expected. data carries the issue and reply text, title,
 * process time, student, remind type, footer and button text.
 */
package com.vellerel.landiclassplatform.entity;

import com.vellerel.landiclassplatform.tool.strategy.customer.voice.CustomVoiceDialogDataInterface;

/**
 * @Description:自定义语音
 */
public class CustomVoiceDialogEntity extends BaseEntity implements CustomVoiceDialogDataInterface {

    public CustomVoiceData data;

    public static class CustomVoiceData{
        public String issue_body;
        public String reply_body;
        public String title;
        public String process_time;
        public String student;
        //是自定义语音弹框的类型 ，1：静音为 2：自定义语音
        public String remind_type;
        public String foot_txt;
        public String button;
    }
}
