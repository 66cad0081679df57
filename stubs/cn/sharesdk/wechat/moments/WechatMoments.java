// Stand-in for ShareSDK's WeChat Moments platform (not served here): only its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
