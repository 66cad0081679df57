// Stand-in for ShareSDK's OnekeyShare (not served here): keeps what is to be shared; show() records
// the share and logs it, but no share sheet appears and nothing is sent to WeChat.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class OnekeyShare {

    private static final String TAG = "OnekeyShare";

    /** The last share passed to show(), or null. */
    private static volatile OnekeyShare sLastShown;

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String platform;
    private String imageUrl;
    private Bitmap imageData;

    public OnekeyShare() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void show(Context context) {
        sLastShown = this;
        Log.i(TAG, "share (not sent, stand-in): platform=" + platform + " title=" + title
                + " titleUrl=" + titleUrl + " text=" + text + " imageUrl=" + imageUrl
                + " url=" + url + " image=" + (imageData != null));
    }
}
