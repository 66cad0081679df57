/*
 * Highlight message with type 404 that marks one user in a class. highlight is an int that stays 0
 * until set.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgHighLightPerson extends MsgHead {
    public Data data;

    public  MsgHighLightPerson(){
          type = TYPE_HIGH_LIGHT_PERSON;
          data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public String uid;
        public int highlight;
    }
}
