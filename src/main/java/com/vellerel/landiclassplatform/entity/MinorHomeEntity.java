/*
 * Home page payload: assist module entries as strings, plus separate CommonResultEntity lists for
 * regular lessons and test lessons.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class MinorHomeEntity extends BaseEntity {

    public Data data;

    public static class Data {

        public AssistModules assist_modules;
        public List<CommonResultEntity> lessons;
        public List<CommonResultEntity> test_lessons;

    }

    public static class AssistModules {

        public String live;
        public String stories;
        public String rear;
        public String phonics;
        public String songs;
    }
}
