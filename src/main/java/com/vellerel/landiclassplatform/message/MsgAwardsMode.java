/*
 * Award-pool message with type 405. The constructor sets the type and creates an empty DataBean,
 * whose fields, the sids list included, start as null or 0.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;
import java.util.List;

public class MsgAwardsMode extends MsgHead {
    public DataBean data;

    public MsgAwardsMode() {
        type = TYPE_AWARDS_MODE;
        data = new DataBean();
    }

    public class DataBean implements Serializable {
        public String tid;
        public int awardid;

        public String classid;
        public List<String> sids;
    }
}
