package com.vellerel.landiclassplatform.entity;

public class VoiceInfo {

    /**
     * url : xxx
     * loop : true/false
     */

    public String url;
    /**
     * Boxed Boolean: null when absent, and unboxing null throws NullPointerException.
     */
    public Boolean loop;
}
