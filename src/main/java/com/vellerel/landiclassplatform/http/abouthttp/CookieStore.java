package com.vellerel.landiclassplatform.http.abouthttp;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.PersistentCookieStore;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 全局共享的会话 cookie 存储
 * <p>
 * One PersistentCookieStore serves the whole app: AsyncHttpClientUtil and DownloadUtil set it on
 * their clients, login code adds the session cookies to it, and the cookie header for WebView,
 * Glide/Picasso image requests and Flutter is built from it. It is kept in SharedPreferences, so
 * the session survives a restart until clear() is called.
 */
public class CookieStore {

    private static final String TAG = "CookieStore";

    private static PersistentCookieStore sCookieStore;

    private CookieStore() {
    }

    /**
     * @param context 只在第一次创建时使用（取其 application context）；为 null 时使用 MyApplication
     */
    public static synchronized PersistentCookieStore getCookieStore(Context context) {
        if (sCookieStore == null) {
            Context appContext = context == null ? MyApplication.getInstance() : context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            sCookieStore = new PersistentCookieStore(appContext);
        }
        return sCookieStore;
    }

    /**
     * @return 所有未过期 cookie 组成的请求头，例如 "PHPSESSID=abc; uid=7"；没有时为空串
     */
    public static String getCookie() {
        return buildCookieHeader(null);
    }

    /**
     * 与 baseUrl 匹配的 cookie 组成的请求头
     * <p>
     * A cookie matches when its domain text appears in baseUrl, the same check the login code and
     * AsyncHttpClientUtil.getPhpSessionId use.
     *
     * @return 例如 "PHPSESSID=abc"；没有匹配时为空串
     */
    public static String getCookieForBaseUrl(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        return buildCookieHeader(baseUrl);
    }

    /**
     * 清除所有 cookie（包括保存在本地的）
     */
    public static synchronized void clear() {
        LogUtil.i(TAG, "className:CookieStore methodName:clear");
        getCookieStore(MyApplication.getInstance()).clear();
    }

    private static String buildCookieHeader(String baseUrl) {
        List<Cookie> cookies = getCookieStore(MyApplication.getInstance()).getCookies();
        if (cookies == null || cookies.isEmpty()) {
            return "";
        }
        Date now = new Date();
        StringBuilder builder = new StringBuilder();
        for (Cookie cookie : cookies) {
            if (cookie == null || TextUtils.isEmpty(cookie.getName()) || cookie.isExpired(now)) {
                continue;
            }
            if (baseUrl != null) {
                String domain = cookie.getDomain();
                if (TextUtils.isEmpty(domain) || !baseUrl.contains(domain)) {
                    continue;
                }
            }
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
        }
        return builder.toString();
    }
}
