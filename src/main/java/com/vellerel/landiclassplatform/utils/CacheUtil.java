/*
 * Resolves named subfolders under the app's external cache root and opens DiskLruCache stores in
 * two of them, plus helpers for recursive deletion, MD5 cache keys and downloading a URL into a
 * file. Every folder getter goes through getDiskCacheDir, which builds on getRootCacheDir and
 * creates the folder on demand. It returns null when the root is unavailable or creation fails, so
 * callers must null-check each File or cache they get back. clear() reopens the two caches and
 * deletes them, then walks the known subfolders with deleteDir.
 */
package com.vellerel.landiclassplatform.utils;

import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtil {
    private final static String TAG = CacheUtil.class.getCanonicalName();

    /**
     * 获得biz目录下的指定子目录
     */
    public static File getBizSubDir(String subPath) {
        // Resolves to "biz/<subPath>"; mkdirs in getDiskCacheDir also creates the parent "biz"
        // folder if it is missing.
        return getDiskCacheDir("biz/" + subPath);
    }

    /**
     * 获得biz目录下的指定子目录
     */
    public static File getBizAuiDir(String subPath) {
        return getDiskCacheDir("biz/" + subPath);
    }

    private static File getBizDir() {
        return getDiskCacheDir("biz");
    }


    public static File getVideoDir() {
        return getDiskCacheDir("video");
    }

    public static File getAudioDir() {
        return getDiskCacheDir("audio");
    }

    /**
     * 获取一个 DiskLruCache 对象
     */
    public static DiskLruCache getRequestCache() {
        LogUtil.d(TAG, "getRequestCache");
        // Each call opens a new DiskLruCache on the "request" folder: app version 1, one value per
        // entry, and a limit of 2 * 1024 * 1024 = 2,097,152 bytes.
        return getCache("request", 1, 1, 2 * 1024 * 1024);
    }

    private static File getReqeustDir() {
        return getDiskCacheDir("request");
    }

    public static DiskLruCache getLessonPlaybackCache() {
        return getCache("playback", 1, 1, 2 * 1024 * 1024);
    }

    private static File getPlaybackDir() {
        return getDiskCacheDir("playback");
    }

    public static File getImageDir() {
        return getDiskCacheDir("image");
    }

    private static DiskLruCache getCache(String subname, int versionCode, int n,long cacheSize) {
        File dir = getDiskCacheDir(subname);
        if (dir == null) {
            return null;
        }
        DiskLruCache cache = null;
        try {
            // 在指定目录中创建一个缓存对象
            cache = DiskLruCache.open(dir, versionCode, n, cacheSize);
        } catch (IOException e) {
            // An IOException from open is only printed, so callers get null, the same result as a
            // missing folder.
            e.printStackTrace();
        }
        return cache;
    }

    /**
     * 在sd中创建指定的缓存目录
     * @param subname 子目录
     * @return 若sd目录挂载失败则返回null
     */
    private static File getDiskCacheDir(String subname) {
        File cacheDir = getRootCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File dir = new File(cacheDir, subname);
        // An existing folder is reused as is; otherwise mkdirs must succeed or null is returned.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir;

    }

    /**
     * 清除所有缓存
     */
    public static void clear() {
        // 删除缓存目录下所有文件
        try {
            DiskLruCache requestCache = CacheUtil.getRequestCache();
            // If the request cache cannot be opened, the method returns here and none of the other
            // folders are touched.
            if (null == requestCache) return;
            // delete() closes the cache and removes its files; the deleteDir calls below then
            // remove the request and playback folders themselves.
            requestCache.delete();
            DiskLruCache playbackCache = CacheUtil.getLessonPlaybackCache();
            if (playbackCache != null) {
                playbackCache.delete();
            }
            // Each getter is called twice, and the first call may create an empty folder just
            // before it is deleted.
            if (CacheUtil.getAudioDir() != null) {
                deleteDir(CacheUtil.getAudioDir());
            }
            if (CacheUtil.getVideoDir() != null) {
                deleteDir(CacheUtil.getVideoDir());
            }
            if (CacheUtil.getBizDir() != null) {
                deleteDir(CacheUtil.getBizDir());
            }
            if (CacheUtil.getImageDir() != null) {
                deleteDir(CacheUtil.getImageDir());
            }
            if (CacheUtil.getReqeustDir() != null) {
                deleteDir(CacheUtil.getReqeustDir());
            }
            if (CacheUtil.getPlaybackDir() != null) {
                deleteDir(CacheUtil.getPlaybackDir());
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "clear cache error  messgage=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 递归删除文件或目录
     */
    public static void deleteDir(File f) {
        // Plain files go straight to delete(); directories are emptied depth-first because
        // File.delete only removes an empty directory.
        if (!f.isDirectory()) {
            f.delete();
            return;
        }

        File[] subFiles = f.listFiles();
        for (File subFile : subFiles) {
            deleteDir(subFile);
        }

        f.delete();
    }

    /**
     * 对key取md5作为缓存key
     */
    public static String getKey(String key) {
        String cacheKey;
        try {
            // The 16-byte MD5 digest becomes a 32-character lowercase hex string, usable as a
            // DiskLruCache key; getBytes uses the platform default charset.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the key falls back to the decimal String.hashCode, which can
            // be negative.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a signed byte into 0–255, so byte -1 gives "ff"; values
            // below 16 give one digit, so byte 5 gives "5" and is padded to "05".
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }


    /**
     * 下载文件
     * @return 成功返回文件路径, 失败返回null
     */
    public static String download(String urlString, File targetFile) {
        if (TextUtils.isEmpty(urlString) || targetFile == null) {
            return null;
        }
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                // The response body is copied to targetFile in 1024-byte chunks;
                // try-with-resources closes both streams, and the finally block disconnects even
                // when copying throws.
                try (InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                     FileOutputStream out = new FileOutputStream(targetFile)) {

                    byte[] buffer = new byte[1024];
                    int count = -1;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    out.flush();
                    out.close();
                }
                return targetFile.getPath();
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed URL or an HTTP error status raised by
            // getInputStream, deletes the partial file and returns null.
            targetFile.delete();
        }
        return null;
    }

    public static File getRootCacheDir() {
        File cacheDir = null;
        // This only checks that external storage reports a directory; the app cache path is not
        // created here, so getDiskCacheDir's mkdirs creates it together with the subfolder.
        if (DeviceUtil.getExternalStorageDirectory() == null) {
            LogUtil.e(TAG, "getMyCacheDir  get null");
            return null;
        }

        String myCacheDir = DeviceUtil.getExternalAppCachePath();
        cacheDir = new File(myCacheDir);

        return cacheDir;
    }
}
