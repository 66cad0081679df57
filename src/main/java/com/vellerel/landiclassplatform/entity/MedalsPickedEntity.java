/*
 * Models picked medals: data holds a has-medal flag, description lines, a medal box and per-medal
 * details, and each detail lists its rule tiers.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class MedalsPickedEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {
        public boolean has_medal;
        public List<String> description;
        public MedalBoxEntity medal_box;
        public List<DetailListBean> detail_list;
    }

    /**
     * One medal series; current_layer and rule_layers are strings, so comparing tiers needs
     * parsing first.
     */
    public static class DetailListBean {
        public String title;
        public List<String> medal_description;
        public String medal_voice;
        public String medal_style;
        public String sub_medal_type;
        public String current_layer;
        public String rule_layers;
        public List<String> medal_tips;
        public String current_msg;
        public String people_picked;
        public String finished_num;
        public List<RulesBeanX> rules;
    }


    /**
     * One rule tier with its own title, style, owned flag and picked date; its activity counts are
     * strings inside rules.
     */
    public static class RulesBeanX {
        public String msg;
        public String medal_style;
        public String title;
        public String people_picked;
        /**
         * A single RulesBean rather than a list, unlike DetailListBean.rules, which is a list of
         * tiers.
         */
        public RulesBean rules;
        public String picked_date;
        public boolean has_owned;
    }

    public static class RulesBean {
        public String cls_finished;
        public String micro_lesson_finished;
        public String homework_finished;
        public String finished_cls_close_loop;
        public String preview_sys_finished;
    }
}
