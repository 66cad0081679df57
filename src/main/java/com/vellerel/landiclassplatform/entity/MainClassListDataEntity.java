/*
 * Groups CommonResultEntity items by a timestamp string: data holds the groups, and each group has
 * its own nested data list.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MainClassListDataEntity extends BaseEntity {

    public ArrayList<ClassListData> data;

    public class ClassListData implements Serializable {

        public String timestamp;
        public ArrayList<CommonResultEntity> data;
    }

}
