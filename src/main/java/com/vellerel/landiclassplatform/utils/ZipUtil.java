/*
 * Packs a list of files and folders into one zip file: zipFiles opens the output stream and hands
 * each existing item to zipFile, which recurses into folders and prefixes each entry name with its
 * parent folder names. The output stream is closed even when a write fails; null or missing items
 * are logged and skipped.
 */
package com.vellerel.landiclassplatform.utils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件的工具类
 */
public class ZipUtil {

    private static final String TAG = "ZipUtil";

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 把多个文件或文件夹压缩到一个 zip 文件中，每个文件夹在 zip 里保留自己的名字和层级
     *
     * @param resFileList 要压缩的文件或文件夹
     * @param zipFile     生成的 zip 文件，已存在时会被覆盖
     */
    public static void zipFiles(ArrayList<File> resFileList, File zipFile) throws IOException {
        if (resFileList == null || zipFile == null) {
            throw new IOException("zipFiles: file list or zip file is null");
        }
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // Creates the missing folders so FileOutputStream can create the zip file.
            parent.mkdirs();
        }
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File resFile : resFileList) {
                if (resFile == null || !resFile.exists()) {
                    LogUtil.e(TAG, "zipFiles file not exists:" + resFile);
                    continue;
                }
                // Top-level items start with an empty prefix, so a folder "logs" holding "a.txt"
                // gives the entry "logs/a.txt".
                zipFile(resFile, zipOut, "");
            }
        } finally {
            zipOut.close();
        }
    }

    private static void zipFile(File resFile, ZipOutputStream zipOut, String rootPath) throws IOException {
        String entryName = rootPath + resFile.getName();
        if (resFile.isDirectory()) {
            File[] children = resFile.listFiles();
            // An empty folder, or one that cannot be listed (null), still gets an entry ending in
            // "/" so it appears in the zip.
            if (children == null || children.length == 0) {
                zipOut.putNextEntry(new ZipEntry(entryName + "/"));
                zipOut.closeEntry();
                return;
            }
            for (File child : children) {
                zipFile(child, zipOut, entryName + "/");
            }
            return;
        }
        InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFFER_SIZE);
        try {
            zipOut.putNextEntry(new ZipEntry(entryName));
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            // Only length bytes are written, since the last read may fill just part of the buffer.
            while ((length = in.read(buffer)) != -1) {
                zipOut.write(buffer, 0, length);
            }
            zipOut.closeEntry();
        } finally {
            in.close();
        }
    }
}
