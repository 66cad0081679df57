/*
 * Route config holding a secretary string and a picture list; each picture has src, name, size and
 * size_ratio, all strings.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class RNAppRouteConfigEntity extends BaseEntity{


    public Data data;
    public class Data{
        public String secretary;
        public List<PicsEntity> pics;
    }

    public class PicsEntity implements Serializable{
        public String src;
        public String size;
        public String name;
        public String size_ratio;
    }

}
