/*
 * Micro lesson payload with a title, mid_name, description and a list of videos, each a source URL
 * and a poster.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class MicroLessonEntity extends BaseEntity {

    public Data data;

    public class Data implements Serializable{
        public String title;
        public String mid_name;
        public String description;
        public List<VideoListBean> video_list;

    }

    public class VideoListBean{

        public String source_url;
        public String poster;


    }
}
