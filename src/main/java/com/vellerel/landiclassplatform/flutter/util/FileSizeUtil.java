/*
 * Sums the bytes of files reachable from one or two paths, walking folders recursively, and
 * formats the total in 1024-based units; a null, missing or unreadable path counts as zero.
 */
package com.vellerel.landiclassplatform.flutter.util;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算文件或文件夹大小，并转换成便于阅读的文本
 */
public class FileSizeUtil {

    private static final String TAG = "FileSizeUtil";

    /**
     * 两个路径（文件或文件夹）的总大小，例如 "1.5MB"
     */
    public static String getAutoFileOrFilesSizeMulti(String filePath, String filePath2) {
        // The sizes are summed before formatting, so 1 MB plus 512 KB gives 1.5MB.
        long size = getFileOrFilesSize(filePath) + getFileOrFilesSize(filePath2);
        return formatFileSize(size);
    }

    /**
     * 一个路径（文件或文件夹）的大小，例如 "512KB"；路径不存在时为 "0B"
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        return formatFileSize(getFileOrFilesSize(filePath));
    }

    private static long getFileOrFilesSize(String filePath) {
        if (filePath == null) {
            return 0;
        }
        try {
            return getSize(new File(filePath));
        } catch (Exception e) {
            // Exceptions, such as a SecurityException from the file system, are logged and count
            // as 0.
            LogUtil.e(TAG, "getFileOrFilesSize:" + LogUtil.getStackTraceString(e));
            return 0;
        }
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a folder that cannot be read, which then adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * 1024 进制：B、KB、MB、GB，保留最多一位小数，例如 1572864 得到 "1.5MB"
     */
    private static String formatFileSize(long size) {
        // The pattern #.# drops a trailing .0: 2048 gives "2KB" and 1536 gives "1.5KB".
        DecimalFormat format = new DecimalFormat("#.#");
        // Zero and negative sizes both print 0B, and 1023 prints "1023B".
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format((double) size / 1024) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format((double) size / (1024L * 1024)) + "MB";
        } else {
            return format.format((double) size / (1024L * 1024 * 1024)) + "GB";
        }
    }
}
