/*
 * Purchase-check payload with a bought flag and a URL inside data.
 */
package com.vellerel.landiclassplatform.entity;

public class IsBoughtEntity extends BaseEntity {

    public Data data;

    public class Data {

        public boolean is_bought;
        public String url;
    }

}
