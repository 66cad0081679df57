/*
 * Builds one lazily created OkHttpClient whose cookies live in the app's shared loopj
 * PersistentCookieStore. On each response, SharedCookieJar converts OkHttp cookies into Apache
 * BasicClientCookie objects and stores them. For each request, it turns stored cookies that are
 * unexpired and match the request host back into OkHttp cookies.
 */
package com.vellerel.landiclassplatform.utils;

import android.text.TextUtils;

import com.loopj.android.http.PersistentCookieStore;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * OkHttp 客户端
 */
public class OkHttpUtil {

    /**
     * Created on first use and reused afterwards; access goes through the synchronized getter.
     */
    private static OkHttpClient sPicassoCookieClient;

    /**
     * Picasso 加载验证码图片用的客户端，与接口请求共用同一个会话 cookie
     * <p>
     * The captcha image and the login request that checks it must belong to the same server
     * session, so this client reads cookies from, and writes new ones back to, the app-wide
     * CookieStore that AsyncHttpClient uses.
     */
    public static synchronized OkHttpClient forPicassoCookieClient() {
        // The class lock keeps two threads from each building a client with its own connection
        // pool.
        if (sPicassoCookieClient == null) {
            sPicassoCookieClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .cookieJar(new SharedCookieJar())
                    .build();
        }
        return sPicassoCookieClient;
    }

    /**
     * CookieJar backed by the loopj PersistentCookieStore of CookieStore.
     */
    private static class SharedCookieJar implements CookieJar {

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            PersistentCookieStore store = CookieStore.getCookieStore(MyApplication.getInstance());
            for (Cookie cookie : cookies) {
                BasicClientCookie clientCookie = new BasicClientCookie(cookie.name(), cookie.value());
                clientCookie.setDomain(cookie.domain());
                clientCookie.setPath(cookie.path());
                clientCookie.setSecure(cookie.secure());
                // Session cookies get no expiry date, so the Apache side never reports them as
                // expired.
                if (cookie.persistent()) {
                    clientCookie.setExpiryDate(new Date(cookie.expiresAt()));
                }
                store.addCookie(clientCookie);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<org.apache.http.cookie.Cookie> stored = CookieStore.getCookieStore(MyApplication.getInstance()).getCookies();
            if (stored == null || stored.isEmpty()) {
                return Collections.emptyList();
            }
            String host = url.host();
            Date now = new Date();
            List<Cookie> result = new ArrayList<>();
            for (org.apache.http.cookie.Cookie cookie : stored) {
                // Entries that are null, have no name, or are past their expiry at this moment are
                // not sent.
                if (cookie == null || TextUtils.isEmpty(cookie.getName()) || cookie.isExpired(now)) {
                    continue;
                }
                if (!domainMatches(host, cookie.getDomain())) {
                    continue;
                }
                // Only name and value carry over. hostOnlyDomain(host) supplies the domain the
                // builder needs and limits the cookie to this host; path and secure take the
                // builder defaults.
                result.add(new Cookie.Builder()
                        .name(cookie.getName())
                        .value(cookie.getValue() == null ? "" : cookie.getValue())
                        .hostOnlyDomain(host)
                        .build());
            }
            return result;
        }

        /**
         * "a.b.com" matches the cookie domains "a.b.com", "b.com" and ".b.com". A cookie without a
         * domain is sent everywhere.
         */
        private static boolean domainMatches(String host, String domain) {
            if (TextUtils.isEmpty(domain)) {
                return true;
            }
            String cookieDomain = domain.startsWith(".") ? domain.substring(1) : domain;
            // Comparison ignores case. Example: host "xb.com" against domain ".b.com" does not end
            // with ".b.com", so it does not match.
            return host.equalsIgnoreCase(cookieDomain) || host.toLowerCase().endsWith("." + cookieDomain.toLowerCase());
        }
    }
}
