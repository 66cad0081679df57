/*
 * Wraps ShareSDK's one-key share screen. A Builder collects optional title, text, image, link and
 * platform values, and build() copies them into a helper. share() loads them into a fresh
 * OnekeyShare and shows it with MobSDK's context. share() without an argument shares as a link.
 */
package com.vellerel.landiclassplatform.global;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.MobSDK;

/**
 * 封装sharesdk依赖库
 */
public class ShareSDKHelper {

    private static final String TAG = "ShareSDKHelper";

    public static final String VELLEREL_URL = "https://www.company.example";

    /**
     * 分享链接时需要设置url
     */
    public static final int TYPE_WECHAT_URL = 0x10;

    /**
     * 分享单纯的图片
     */
    public static final int TYPE_WECHAT_IMAGE = 0x01;

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;

    private String url;

    private Bitmap imageData;

    private String platformName;

    /**
     * Copies each builder field, so later setter calls on the same Builder do not affect this
     * helper, though the Bitmap is the same object.
     */
    private ShareSDKHelper(Builder builder) {
        this.title = builder.title;
        this.titleUrl = builder.titleUrl;
        this.text = builder.text;
        this.imageUrl = builder.imageUrl;
        this.url = builder.url;
        this.imageData = builder.imageData;
        this.platformName = builder.platformName;
    }

    public void share() {
        share(TYPE_WECHAT_URL);
    }

    /**
     * Only TYPE_WECHAT_URL sets a link. Any other type, including TYPE_WECHAT_IMAGE, shares
     * without one. The title link always falls back to VELLEREL_URL when null.
     */
    public void share(int type) {
        // A new OnekeyShare is created on each call, so no settings carry over from an earlier
        // share.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        Platform.ShareParams params = new Platform.ShareParams();
        oks.setTitleUrl(titleUrl == null ? VELLEREL_URL : titleUrl);
        oks.setText(text);
        oks.setImageUrl(imageUrl);
        oks.setImageData(imageData);
        if (type == TYPE_WECHAT_URL) {
            oks.setUrl(url == null ? VELLEREL_URL : url);
        }
        // When the platform name is null or empty, setPlatform is skipped and no target platform
        // is set.
        if (!TextUtils.isEmpty(platformName)) {
            oks.setPlatform(platformName);
        }
        oks.show(MobSDK.getContext());
    }

    /**
     * All fields are optional. A null URL or title URL is replaced by VELLEREL_URL when share() runs.
     */
    public static class Builder {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private Bitmap imageData;
        private String url;

        private String platformName;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImageData(Bitmap imageData) {
            this.imageData = imageData;
            return this;
        }

        public Builder setPlatformName(String name) {
            this.platformName = name;
            return this;
        }

        public ShareSDKHelper build() {
            return new ShareSDKHelper(this);
        }
    }

}
