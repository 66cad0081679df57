/*
 * Sending side of the bridge: sends a data string, optionally with a callback that receives the
 * reply.
 */
package com.vellerel.landiclassplatform.widgets.web;

public interface WebViewJavascriptBridge {
	
	public void send(String data);
	public void send(String data, CallBackFunction responseCallback);

}
