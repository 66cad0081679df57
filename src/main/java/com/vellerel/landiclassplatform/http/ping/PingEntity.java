/*
 * Holds a URL to ping and the tag under which its results are reported.
 */
package com.vellerel.landiclassplatform.http.ping;

public class PingEntity {

    public String tag;
    public String url;

    public PingEntity(String tag, String url){
        this.tag = tag;
        this.url = url;
    }
}
