// Stand-in for the Geetest captcha SDK (not served here): called once the finished dialog is gone.
package com.geetest.sdk;

public interface GTCallBack {

    void onCallBack();
}
