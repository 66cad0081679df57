/*
 * Performs blocking GET and POST calls with HttpURLConnection and returns the body as a string, or
 * null on any failure. Both go through readResponse, which accepts only 2xx codes. Cookies carry
 * from one call to the next only through the process-wide CookieHandler, so init has to run before
 * the first request of a session.
 */
package com.vellerel.landiclassplatform.flutter.util;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 http 请求（在子线程中调用），用于滑动验证码的 api_1 / api_2 接口
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * 15000 ms, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 安装一个进程内的 CookieManager，使 api_1 与 api_2 两次请求属于同一个会话
     * <p>
     * An already installed handler is kept.
     */
    public static void init() {
        if (CookieHandler.getDefault() == null) {
            // ACCEPT_ORIGINAL_SERVER stores only cookies whose domain matches the responding host,
            // and the null store means an in-memory store that ends with the process.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        }
    }

    /**
     * @return 响应体；请求失败或状态码不是 2xx 时为 null
     */
    public static String requestGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // The HTTP cache is bypassed, so each call reaches the server.
            connection.setUseCaches(false);
            // The GET is actually sent by getResponseCode inside readResponse.
            return readResponse(connection);
        } catch (Exception e) {
            LogUtil.e(TAG, "requestGet " + url + ":" + LogUtil.getStackTraceString(e));
            return null;
        } finally {
            if (connection != null) {
                // The connection is closed in every case, including exceptions and non-2xx codes.
                connection.disconnect();
            }
        }
    }

    /**
     * 以 POST 发送 body。body 是 JSON 对象或数组时按 application/json 发送，否则按表单发送。
     *
     * @return 响应体；请求失败或状态码不是 2xx 时为 null
     */
    public static String requestPost(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            String content = body == null ? "" : body;
            String trimmed = content.trim();
            // Only the first non-blank character is checked: {"a":1} goes as JSON and a=1&b=2 as a
            // form, while a null body sends an empty form body.
            boolean isJson = trimmed.startsWith("{") || trimmed.startsWith("[");
            connection.setRequestProperty("Content-Type", isJson
                    ? "application/json;charset=UTF-8"
                    : "application/x-www-form-urlencoded;charset=UTF-8");
            byte[] bytes = content.getBytes("UTF-8");
            // The length is counted in UTF-8 bytes rather than chars, so a Chinese character
            // counts as 3, and it has to be set before getOutputStream.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
                out.flush();
            } finally {
                out.close();
            }
            return readResponse(connection);
        } catch (Exception e) {
            LogUtil.e(TAG, "requestPost " + url + ":" + LogUtil.getStackTraceString(e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // The body of a non-2xx answer is not read, so 304 and 404 both return null.
        if (code < 200 || code >= 300) {
            LogUtil.e(TAG, "readResponse response code:" + code + " url:" + connection.getURL());
            return null;
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
