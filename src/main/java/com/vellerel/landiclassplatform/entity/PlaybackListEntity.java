/*
 * A playback list in which each item carries class info as strings, plus its local download state,
 * a URL count and a playback flag.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class PlaybackListEntity extends BaseEntity {


    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String id;
        public String begin_time;
        public String cls_app_num;
        public String type;
        public String cls_max_num;
        public String material_name;
        public String mid;
        public String status;
        public String tname;
        public String free_try;
        public String cls_type;
        public String progress;
        /**
         * Its values 0 to 3 match the DownloadStatusInterface constants of the same meaning in the
         * same order.
         */
        public int downloadStatus;// 0：未点击下载；1：下载后，点击播放；2：下载失败，重新下载；3：下载中
        public int urlNum;

        public int has_play_back_video;// 是否有回放视频

    }

}
