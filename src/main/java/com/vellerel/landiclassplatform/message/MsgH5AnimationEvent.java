/*
 * H5 animation event message with type 702. Data here is a static nested class, so it can be
 * created without an outer message instance, unlike the inner Data classes of the other messages.
 */
package com.vellerel.landiclassplatform.message;

public class MsgH5AnimationEvent extends MsgHead{
    public Data data;

    public MsgH5AnimationEvent() {
        type = TYPE_H5_EVENT_ANIMATION_CLASS;
        data = new Data();
    }
    public static class Data {
        public String classid;
        public String data;
        public String mtlid;
        public String toPage;
        public String am_id;
        public String am_type;
        public int    am_page;
        public String am_name;
        public String am_event;
        public String prePage;
    }
}
