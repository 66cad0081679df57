/*
 * Incentive message with type 403 that gives a user a score, name and animation. Data.type is
 * independent of the header type, which stays 403.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgIncentiveMeasures extends MsgHead{
    public Data data;

    public  MsgIncentiveMeasures(){
        type = TYPE_INCENTIVE_MEASURES;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public String uid;
        public int score;
        public String name;
        public String animation;
        public int type;
    }
}
