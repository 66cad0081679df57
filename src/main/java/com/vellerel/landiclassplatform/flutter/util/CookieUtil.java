/*
 * Turns one Set-Cookie header value into a BasicClientCookie: the part before the first semicolon
 * gives the name and value, and each later part is read as an attribute. Expiry candidates from
 * Expires and Max-Age are collected during the loop and applied once at the end, so their order in
 * the header does not matter.
 */
package com.vellerel.landiclassplatform.flutter.util;

import android.text.TextUtils;

import java.util.Date;

import org.apache.http.cookie.ClientCookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.DateUtils;

/**
 * 解析登录接口返回的 Set-Cookie
 */
public class CookieUtil {

    /**
     * 把一条 Set-Cookie 的值解析成 cookie，例如
     * "PHPSESSID=abc; expires=Wed, 21 Oct 2025 07:28:00 GMT; Max-Age=3600; path=/; domain=.example.com; HttpOnly"
     * <p>
     * Attribute names are matched without case. Max-Age wins over Expires. Without a Domain
     * attribute the cookie has no domain, and the login code then skips it.
     *
     * @throws IllegalArgumentException 没有 "name=value" 部分时
     */
    public static BasicClientCookie parseRawCookie(String rawCookie) {
        // Null or empty input is rejected in the same way as input without a name.
        if (TextUtils.isEmpty(rawCookie)) {
            throw new IllegalArgumentException("raw cookie is empty");
        }
        String[] parts = rawCookie.split(";");
        String nameValue = parts[0].trim();
        int equalIndex = nameValue.indexOf('=');
        // Index -1 means there is no '=', and index 0 means an empty name such as "=abc"; both
        // throw, while "a=" passes with an empty value.
        if (equalIndex <= 0) {
            throw new IllegalArgumentException("invalid cookie: " + rawCookie);
        }
        String name = nameValue.substring(0, equalIndex).trim();
        // Surrounding double quotes are removed, so sid="x1" gives the value x1.
        String value = stripQuotes(nameValue.substring(equalIndex + 1).trim());
        BasicClientCookie cookie = new BasicClientCookie(name, value);

        Date expires = null;
        Date maxAgeExpires = null;
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() == 0) {
                continue;
            }
            int index = part.indexOf('=');
            // A flag such as Secure has no '=' and gets a null value; Secure is the only attribute
            // handled without a value.
            String attrName = (index < 0 ? part : part.substring(0, index)).trim();
            String attrValue = index < 0 ? null : stripQuotes(part.substring(index + 1).trim());
            // Names are compared in lower case against the lower-case ClientCookie constants;
            // other attributes, such as HttpOnly, are dropped.
            String lowerName = attrName.toLowerCase();
            if (ClientCookie.DOMAIN_ATTR.equals(lowerName)) {
                if (!TextUtils.isEmpty(attrValue)) {
                    cookie.setDomain(attrValue);
                    // The value is also stored as an attribute, so containsAttribute reports the
                    // domain as sent by the server.
                    cookie.setAttribute(ClientCookie.DOMAIN_ATTR, attrValue);
                }
            } else if (ClientCookie.PATH_ATTR.equals(lowerName)) {
                if (!TextUtils.isEmpty(attrValue)) {
                    cookie.setPath(attrValue);
                    cookie.setAttribute(ClientCookie.PATH_ATTR, attrValue);
                }
            } else if (ClientCookie.EXPIRES_ATTR.equals(lowerName)) {
                if (!TextUtils.isEmpty(attrValue)) {
                    try {
                        // The formats are tried in order: RFC 1123, RFC 1036, asctime, then the
                        // dashed dd-MMM-yyyy form.
                        expires = DateUtils.parseDate(attrValue, new String[]{
                                DateUtils.PATTERN_RFC1123,
                                DateUtils.PATTERN_RFC1036,
                                DateUtils.PATTERN_ASCTIME,
                                "EEE, dd-MMM-yyyy HH:mm:ss zzz"});
                        // Only a date that parsed is kept as an attribute.
                        cookie.setAttribute(ClientCookie.EXPIRES_ATTR, attrValue);
                    } catch (Exception e) {
                        // An unreadable date leaves the cookie without an expiry (session cookie).
                    }
                }
            } else if (ClientCookie.MAX_AGE_ATTR.equals(lowerName)) {
                if (!TextUtils.isEmpty(attrValue)) {
                    try {
                        long seconds = Long.parseLong(attrValue);
                        // The expiry is relative to the device clock at parse time: Max-Age=3600
                        // gives now plus 3,600,000 ms, and 0 or a negative value gives a time
                        // already past.
                        maxAgeExpires = new Date(System.currentTimeMillis() + seconds * 1000L);
                        cookie.setAttribute(ClientCookie.MAX_AGE_ATTR, attrValue);
                    } catch (NumberFormatException e) {
                        // Ignored, as for an unreadable Expires.
                    }
                }
            } else if (ClientCookie.SECURE_ATTR.equals(lowerName)) {
                cookie.setSecure(true);
                cookie.setAttribute(ClientCookie.SECURE_ATTR, "");
            } else if (ClientCookie.VERSION_ATTR.equals(lowerName)) {
                if (!TextUtils.isEmpty(attrValue)) {
                    try {
                        // Version=1 sets version 1.
                        cookie.setVersion(Integer.parseInt(attrValue));
                    } catch (NumberFormatException e) {
                        // Keeps version 0.
                    }
                }
            } else if (ClientCookie.COMMENT_ATTR.equals(lowerName)) {
                // Comment takes the value unchecked, so a bare Comment sets null.
                cookie.setComment(attrValue);
            }
        }
        // With neither attribute, no expiry date is set and the cookie stays a session cookie.
        if (maxAgeExpires != null) {
            cookie.setExpiryDate(maxAgeExpires);
        } else if (expires != null) {
            cookie.setExpiryDate(expires);
        }
        return cookie;
    }

    private static String stripQuotes(String text) {
        // At least two characters are needed, so a lone quote stays as it is, and only one pair is
        // removed.
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
