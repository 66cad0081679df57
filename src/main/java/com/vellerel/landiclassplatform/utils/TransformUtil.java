/*
 * Converts strings, bitmaps and files to Base64 and back, and hashes strings to lowercase hex with
 * SHA-1 or MD5. Encoding uses android.util.Base64: flag 0 means DEFAULT, which wraps lines, while
 * fileToBase64 uses NO_WRAP. Failures are caught and turned into an empty string, except in
 * fileToBase64, which returns null.
 */
package com.vellerel.landiclassplatform.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TransformUtil {
    private static final String TAG = "TransformUtil";

    /**
     * Writes each byte as two lowercase hex digits, high nibble first; the do-while body runs
     * twice as two_halfs goes from 0 to 1. Example: 0x3F gives "3f", so a 20-byte SHA-1 digest
     * becomes 40 characters.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
                        : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * 字符串转BASE64
     *
     * @param str 字符串
     * @return BASE64字符串
     */
    public static String toBase64(String str) {
        // getBytes uses the platform default charset, as does decodeBase64 on the way back.
        return new String(Base64.encode(str.getBytes(), 0));
    }

    /**
     * 图片转base64
     *
     * @param bmp  图片源
     * @return BASE64字符串
     */
    public static String toBase64(Bitmap bmp) {
        String rtv = "";
        if (bmp != null) {
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                // JPEG at quality 100 keeps the most detail, but any alpha channel is lost because
                // JPEG has none.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bout);
                bout.flush();
                bout.close();
                byte[] bmpBytes = bout.toByteArray();
                rtv = new String(Base64.encode(bmpBytes, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rtv;
    }

    /**
     * 文件转base64
     *
     * @param file   文件
     * @return BASE64字符串
     */
    public static String toBase64(File file) {
        String rtv = "";
        if (file == null || !file.exists()) {
            return rtv;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from the file length and filled by a single read.
            byte[] byteArray = new byte[(int) file.length()];
            fis.read(byteArray);
            fis.close();
            rtv = new String(Base64.encode(byteArray, 0));
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return "";
        }
        return rtv;
    }

    /**
     * 文件转base64,第二版
     *
     * @param file   文件
     * @return BASE64字符串
     */
    public static String fileToBase64(File file) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized by available(), and only the size bytes actually read are
            // encoded.
            byte[] buffer = new byte[fis.available()];
            int size = fis.read(buffer);
            result = Base64.encodeToString(buffer, 0, size, Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * BASE64转字符串
     *
     * @param str 字符串
     * @return 字符串
     */
    public static String decodeBase64(String str) {
        return new String(Base64.decode(str.getBytes(), 0));
    }

    public static String getSHA1(String data) {
        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
            // Hashes the UTF-8 bytes of data; if a caught exception leaves sha1 null, the result
            // is "".
            sha1.update(data.getBytes("UTF-8"), 0, data.getBytes("UTF-8").length);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (sha1 != null) {
            return convertToHex(sha1.digest());
        } else {
            return "";
        }
    }

    public static String getMD5(String info) {
        try {
            // "md5" works because MessageDigest matches algorithm names case-insensitively.
            MessageDigest md5 = MessageDigest.getInstance("md5");
            md5.update(info.getBytes("UTF-8"));
            // hex encode
            byte[] encryption = md5.digest();
            StringBuilder strBuf = new StringBuilder(encryption.length * 2);
            int i = 0;
            for (byte anEncryption : encryption) {
                // Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a
                // leading zero so that each byte takes two digits. Example: 5 gives "05" and -1
                // gives "ff", and the whole result is 32 characters.
                i = anEncryption;
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    strBuf.append("0");
                }
                strBuf.append(Integer.toHexString(i));
            }
            return strBuf.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

}
