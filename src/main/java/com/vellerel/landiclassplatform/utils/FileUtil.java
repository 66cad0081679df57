/*
 * Works on files and folders: deletes trees (optionally sparing listed paths), copies an asset
 * file or folder onto storage, unzips a stream while refusing entries that escape the target,
 * reads text, and hashes files, streams or whole folders with MD5. The folder hash comes from two
 * collectors, one walking assets and one walking storage. Both emit "relative/path:md5" lines into
 * linesToMd5, so a folder and its copy hash alike when their contents match. It also names
 * download and log-upload files, formats byte counts, and reports storage and memory sizes.
 * Streams pass through the shared copy, toHex and closeQuietly helpers.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件相关的工具类：删除、拷贝、解压、md5校验、存储空间
 * <p>
 * All md5 values are 32 lowercase hex characters, the same form the server sends, so they can be
 * compared with equals.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Bytes, or chars for the text reader, taken per read call in copy, readFileFromPath and
     * inputStreamToMd5.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 删除文件；是文件夹时连同里面的内容一起删除
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // File.delete cannot remove a directory that still has children, so directories go to the
        // recursive delete.
        if (file.isDirectory()) {
            deleteFileAndDir(file);
            return;
        }
        boolean delete = file.delete();
        if (!delete) {
            LogUtil.e(TAG, "deleteFile failed:" + file.getAbsolutePath());
        }
    }

    /**
     * 删除文件夹及其中的所有内容
     */
    public static void deleteFileAndDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children are removed before the folder itself, because File.delete fails on a folder
            // that is not empty.
            File[] children = file.listFiles();
            // listFiles gives null when the folder cannot be read; the folder delete below then
            // fails and is only logged.
            if (children != null) {
                for (File child : children) {
                    deleteFileAndDir(child);
                }
            }
        }
        if (!file.delete()) {
            LogUtil.e(TAG, "deleteFileAndDir failed:" + file.getAbsolutePath());
        }
    }

    /**
     * 删除文件夹里的所有内容，保留文件夹本身；传入的是文件时直接删除该文件
     */
    public static void deleteFileKeepDir(File file) {
        deleteFileKeepDir(file, null);
    }

    /**
     * 删除文件夹里的内容，保留文件夹本身以及 keepFileList 中的文件
     *
     * @param keepFileList 不删除的文件，可以为null
     */
    public static void deleteFileKeepDir(File file, List<File> keepFileList) {
        if (file == null || !file.exists()) {
            return;
        }
        // A kept path passed in directly is left alone, together with everything under it.
        if (isKeepFile(file, keepFileList)) {
            return;
        }
        // A plain file passed in has no contents to keep, so it is deleted outright.
        if (file.isFile()) {
            deleteFile(file);
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Kept entries are skipped whole, so nothing under a kept folder is touched.
            if (isKeepFile(child, keepFileList)) {
                continue;
            }
            if (child.isDirectory()) {
                // Sub folders are emptied first and removed afterwards when nothing kept is left in
                // them.
                deleteFileKeepDir(child, keepFileList);
                // Example: keep /a/b/k.txt and clear /a. Afterwards /a/b still lists k.txt, so
                // /a/b stays while its other files go; /a itself is never deleted.
                String[] left = child.list();
                if (left == null || left.length == 0) {
                    // The result is not checked, so a folder that could not be removed simply
                    // stays.
                    child.delete();
                }
            } else {
                deleteFile(child);
            }
        }
    }

    private static boolean isKeepFile(File file, List<File> keepFileList) {
        if (keepFileList == null || keepFileList.isEmpty()) {
            return false;
        }
        // Matching compares the exact text of absolute paths. A kept entry must be spelled the
        // same way as the path found while walking, for example without "..", or it is deleted.
        String path = file.getAbsolutePath();
        for (File keep : keepFileList) {
            if (keep != null && keep.getAbsolutePath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 是文件夹并且里面至少有一个文件或文件夹时为true
     */
    public static boolean checkDirectoryIsNotEmpty(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return false;
        }
        String[] list = file.list();
        // list returns null on an I/O error, which counts as empty here.
        return list != null && list.length > 0;
    }

    /**
     * 把assets中的文件或文件夹拷贝到sd卡的目录中，例如 ("dist", "/x/H5Class/") 得到 /x/H5Class/dist
     *
     * @param assetsPath assets中的相对路径
     * @param sdCardDir  目标目录
     * @return 全部拷贝成功时为true
     */
    public static boolean copyFileOrDirToSDCard(String assetsPath, String sdCardDir) {
        AssetManager assetManager = MyApplication.getInstance().getAssets();
        try {
            // The target keeps the full asset path under sdCardDir, so "a/b" goes to
            // sdCardDir/a/b. An IOException from any file ends the whole copy and gives false.
            return copyAssets(assetManager, assetsPath, new File(sdCardDir, assetsPath));
        } catch (IOException e) {
            LogUtil.e(TAG, "copyFileOrDirToSDCard:" + LogUtil.getStackTraceString(e));
            return false;
        }
    }

    private static boolean copyAssets(AssetManager assetManager, String assetsPath, File target) throws IOException {
        // list gives child names for a folder and an empty array for a file, so a non-empty result
        // is the only folder test. An empty asset folder is taken for a file, and opening it
        // throws.
        String[] children = assetManager.list(assetsPath);
        if (children != null && children.length > 0) {
            // 文件夹
            if (!target.exists() && !target.mkdirs()) {
                LogUtil.e(TAG, "copyAssets mkdirs failed:" + target.getAbsolutePath());
                return false;
            }
            boolean result = true;
            for (String child : children) {
                // &= still runs every child copy after a failure, so the remaining children are
                // copied but the result stays false.
                result &= copyAssets(assetManager, assetsPath + "/" + child, new File(target, child));
            }
            return result;
        }
        // 文件
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it failed, the FileOutputStream below throws
            // instead.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetsPath);
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } finally {
            // Both streams are closed whether the copy finished or threw; copy has already flushed
            // out.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 解压zip流到目标文件夹，文件夹不存在时会创建
     */
    public static void unzip(InputStream inputStream, File targetDir) throws IOException {
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("can not create directory " + targetDir.getAbsolutePath());
        }
        // Canonical paths resolve ".." and links first. The trailing separator makes the prefix
        // test match whole folder names: with target /x/dir, the path /x/dir2/f would pass a bare
        // "/x/dir" prefix but fails against "/x/dir/".
        String targetPath = targetDir.getCanonicalPath() + File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                // Entries such as "../x" would be written outside the target directory.
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("zip entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Directory entries only create the folder, and the mkdirs result is not
                    // checked.
                    file.mkdirs();
                    continue;
                }
                // An entry may come before, or without, an entry for its folder, so the parent is
                // created here as well.
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file with the same name is overwritten.
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream.read returns -1 at the end of the current entry, so copy
                    // writes exactly one entry.
                    copy(zipInputStream, out);
                } finally {
                    // Only the file stream is closed here; the zip stream must stay open for the
                    // next entry.
                    closeQuietly(out);
                }
                zipInputStream.closeEntry();
            }
        } finally {
            // Closing the ZipInputStream also closes the caller's inputStream underneath it.
            closeQuietly(zipInputStream);
        }
    }

    /**
     * 读取文本文件的全部内容（UTF-8）
     *
     * @return 文件不存在或读取失败时为null
     */
    public static String readFileFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            LogUtil.e(TAG, "readFileFromPath file not exists:" + path);
            return null;
        }
        BufferedReader reader = null;
        try {
            // The charset is named explicitly, so the text does not depend on the device default.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[BUFFER_SIZE];
            int length;
            while ((length = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, length);
            }
            return builder.toString();
        } catch (IOException e) {
            LogUtil.e(TAG, "readFileFromPath:" + LogUtil.getStackTraceString(e));
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * @return 文件的md5，文件不存在或读取失败时为空串
     */
    public static String fileToMD5(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // gives an empty string. The stream is closed inside inputStreamToMd5.
            return inputStreamToMd5(new FileInputStream(path));
        } catch (IOException e) {
            LogUtil.e(TAG, "fileToMD5:" + LogUtil.getStackTraceString(e));
            return "";
        }
    }

    /**
     * 读取整个流并计算md5，流会被关闭
     *
     * @return 读取失败时为空串
     */
    public static String inputStreamToMd5(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            // Reading in chunks keeps memory use at one buffer, whatever the stream size.
            while ((length = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            LogUtil.e(TAG, "inputStreamToMd5:" + LogUtil.getStackTraceString(e));
            return "";
        } finally {
            // The stream is closed here even though the caller opened it, so callers must not
            // reuse it.
            closeQuietly(inputStream);
        }
    }

    /**
     * assets中某个文件夹所有内容的整体md5
     * <p>
     * Every file contributes its path relative to the assets root and its own md5; the sorted
     * lines are hashed once more. getSDCardAllContentMD5 builds the same value for a copy on the
     * sd card, so equal content gives equal text.
     */
    public static String getAssetsAllContentMd5(String assetsPath) {
        AssetManager assetManager = MyApplication.getInstance().getAssets();
        List<String> lines = new ArrayList<>();
        try {
            // If listing fails partway, the lines gathered so far are still hashed below.
            collectAssetsMd5(assetManager, assetsPath, lines);
        } catch (IOException e) {
            LogUtil.e(TAG, "getAssetsAllContentMd5:" + LogUtil.getStackTraceString(e));
        }
        return linesToMd5(lines);
    }

    private static void collectAssetsMd5(AssetManager assetManager, String assetsPath, List<String> lines) throws IOException {
        String[] children = assetManager.list(assetsPath);
        if (children != null && children.length > 0) {
            for (String child : children) {
                // Paths are joined with "/", so lines read like "dist/js/a.js", the same form
                // collectFileMd5 builds.
                collectAssetsMd5(assetManager, assetsPath + "/" + child, lines);
            }
            return;
        }
        InputStream in;
        try {
            in = assetManager.open(assetsPath);
        } catch (IOException e) {
            // An empty folder, or a path that does not exist at all.
            return;
        }
        // A read failure leaves the md5 part empty, giving a line such as "dist/a.js:".
        lines.add(assetsPath + ":" + inputStreamToMd5(in));
    }

    /**
     * sd卡中某个文件夹所有内容的整体md5，与 getAssetsAllContentMd5 的算法一致
     *
     * @param dirPath  要计算的文件夹，例如 /x/H5Class/dist/
     * @param rootPath 计算相对路径的根目录，例如 /x/H5Class/，这样得到的路径以 dist/ 开头
     */
    public static String getSDCardAllContentMD5(String dirPath, String rootPath) {
        List<String> lines = new ArrayList<>();
        File dir = new File(dirPath);
        // getAbsolutePath drops a trailing separator, so root "/x/H5Class/" becomes "/x/H5Class".
        // The loop in collectFileMd5 then strips the leftover leading separator.
        String root = new File(rootPath).getAbsolutePath();
        collectFileMd5(dir, root, lines);
        return linesToMd5(lines);
    }

    private static void collectFileMd5(File file, String root, List<String> lines) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFileMd5(child, root, lines);
                }
            }
            return;
        }
        // Example: /x/H5Class/dist/a.js with root /x/H5Class becomes "/dist/a.js", then
        // "dist/a.js" after the loop. This matches the asset line from
        // getAssetsAllContentMd5("dist").
        String path = file.getAbsolutePath();
        if (path.startsWith(root)) {
            path = path.substring(root.length());
        }
        while (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        // Keeps lines in "/" form whatever File.separatorChar is, so both collectors produce the
        // same text.
        path = path.replace(File.separatorChar, '/');
        lines.add(path + ":" + fileToMD5(file.getAbsolutePath()));
    }

    private static String linesToMd5(List<String> lines) {
        // Sorting removes any dependence on the order in which the folder listings return names.
        Collections.sort(lines);
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            // Every line, the last one included, ends in a newline before the text is hashed.
            builder.append(line).append('\n');
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(builder.toString().getBytes("UTF-8"));
            return toHex(digest.digest());
        } catch (Exception e) {
            LogUtil.e(TAG, "linesToMd5:" + LogUtil.getStackTraceString(e));
            return "";
        }
    }

    /**
     * 生成上传日志用的zip文件（只创建路径，不创建文件），例如 actionLogs/log_123_1600000000000.zip
     */
    public static File getActionZipFile() {
        File dir = new File(DirectoryConfig.DIR_ACTION_LOGS);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e(TAG, "getActionZipFile mkdirs failed:" + dir.getAbsolutePath());
            return null;
        }
        // An empty user id is written as "0". The millisecond timestamp gives calls made at
        // different milliseconds different names.
        String id = UserProfileManger.getInstance().getId();
        return new File(dir, "log_" + (TextUtils.isEmpty(id) ? "0" : id) + "_" + System.currentTimeMillis() + ".zip");
    }

    /**
     * url对应的下载文件，位于下载目录中，文件名见 getFileNameByUrlWithExtension
     *
     * @return url为空时为null；文件可能还不存在
     */
    public static File getDownloadFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new File(DirectoryConfig.DIR_DOWNLOAD, getFileNameByUrlWithExtension(url));
    }

    /**
     * url的md5加上url中的扩展名，例如 http://a/b.zip 得到 "&lt;md5&gt;.zip"；没有扩展名时只有md5
     */
    public static String getFileNameByUrlWithExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The whole url, query included, goes into the hash, so urls that differ only in their
        // query get different names.
        String name = TransformUtil.getMD5(url);
        String extension = getExtension(url);
        if (TextUtils.isEmpty(extension)) {
            return name;
        }
        return name + "." + extension;
    }

    private static String getExtension(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0) {
            path = path.substring(0, fragment);
        }
        int slash = path.lastIndexOf('/');
        String last = slash >= 0 ? path.substring(slash + 1) : path;
        int dot = last.lastIndexOf('.');
        // No dot, or a dot as the last character as in "b.", gives no extension.
        if (dot < 0 || dot == last.length() - 1) {
            return null;
        }
        return last.substring(dot + 1);
    }

    /**
     * 把字节数格式化为 B/KB/MB/GB 文本，例如 1572864 得到 "1.50MB"
     *
     * @param isInteger 为true时不保留小数，例如 "2MB"
     */
    public static String formatFileSize(long size, boolean isInteger) {
        // DecimalFormat rounds half-even by default, so with "#0" 1536 bytes (1.5KB) prints "2KB"
        // and 2.5MB prints "2MB".
        DecimalFormat format = isInteger ? new DecimalFormat("#0") : new DecimalFormat("#0.00");
        // Negative sizes are shown as "0B".
        if (size < 0) {
            size = 0;
        }
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format((double) size / 1024) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format((double) size / (1024L * 1024)) + "MB";
        } else {
            return format.format((double) size / (1024L * 1024 * 1024)) + "GB";
        }
    }

    /**
     * @return 外部存储（sd卡）已挂载时为true
     */
    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 手机内部剩余存储空间，单位字节
     */
    public static long getAvailableInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Uses available rather than free blocks, times the block size, both as long values.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * 手机内部总的存储空间，单位字节
     */
    public static long getTotalInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    /**
     * sd卡剩余存储空间，单位字节；没有sd卡时为0
     */
    public static long getAvailableExternalMemorySize() {
        // Without mounted external storage, no StatFs is built and 0 is returned.
        if (!externalMemoryAvailable()) {
            return 0;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * sd卡总的存储空间，单位字节；没有sd卡时为0
     */
    public static long getTotalExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return 0;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    /**
     * 系统总内存，单位字节
     */
    public static long getTotalMemorySize(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        // Returns 0 when the context or the activity service is missing.
        return memoryInfo == null ? 0 : memoryInfo.totalMem;
    }

    /**
     * 当前可用内存，单位字节
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        return memoryInfo == null ? 0 : memoryInfo.availMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Neither stream is closed, since callers own them; this lets unzip keep the zip stream open
     * across entries.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        out.flush();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // & 0xff turns the signed byte into 0..255, so -1 becomes "ff" rather than "ffffffff".
            int value = b & 0xff;
            // A value below 0x10 gives one hex digit, so a '0' is added first: 0x0a becomes "0a".
            // A 16-byte MD5 therefore always gives 32 characters.
            if (value < 0x10) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(value));
        }
        return builder.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Close errors are dropped so they never replace the result or exception of the work done
        // before the close.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
