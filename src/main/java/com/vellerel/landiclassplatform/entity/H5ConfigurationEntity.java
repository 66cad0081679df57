/*
 * Holds an untyped data payload plus configuration; Gson maps the JSON key native onto nativeX
 * because native is a Java keyword.
 */
package com.vellerel.landiclassplatform.entity;

import com.google.gson.annotations.SerializedName;

public class H5ConfigurationEntity {
    public Object data;
    public ConfigurationBean configuration;

    public static class ConfigurationBean {
        @SerializedName("native")
        public String nativeX;
        public String extra;
        public String web_materials;
        public boolean isdebugger;
    }

}
