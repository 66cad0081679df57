/*
 * Preview material set: URLs and identifiers as strings, a preview goal of vocabulary, tips and
 * sentences, and lists of voices and videos.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class PreviewOldMaterialsEntity extends BaseEntity {

    public Data data;

    public static class Data {
        public String prev_mdl;
        public String prev_bdl;
        public String backurl;
        public String mainurl;
        public PreviewGoalBean preview_goal;
        public List<CommonVoiceEntity> voices;
        public List<CommonVideoEntity> videos;

    }

    public static class PreviewGoalBean {
        public List<String> vocabulary;
        public List<String> tips;
        public List<String> sentence;
    }

}
