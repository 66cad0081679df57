/*
 * Background image URLs keyed in the JSON by screen resolution. Gson @SerializedName maps keys
 * such as "1920*1200" onto legal field names, and is_day is a separate flag string.
 */
package com.vellerel.landiclassplatform.entity;

import com.google.gson.annotations.SerializedName;

public class BackgroundImageEntity extends BaseEntity {

    public Data data;

    public static class Data {

        @SerializedName("1920*1200")
        public String padResolutionRatio16to10;

        @SerializedName("2048*1536")
        public String padResolutionRatio4to3;

        @SerializedName("2048*1380")
        public String windowResolution;

        public String is_day;
    }
}
