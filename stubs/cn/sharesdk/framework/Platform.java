// Stand-in for ShareSDK's Platform (not served here): only the share-parameter holder, which the
// app constructs.
package cn.sharesdk.framework;

public abstract class Platform {

    public static class ShareParams {

        public ShareParams() {
        }
    }
}
