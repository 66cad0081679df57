/*
 * A flag and a URL for starting a web view.
 */
package com.vellerel.landiclassplatform.entity;

public class PushWebViewEntity {

    public boolean isStartWebView;
    public String url;

}
