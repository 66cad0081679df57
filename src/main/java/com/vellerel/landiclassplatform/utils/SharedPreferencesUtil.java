/*
 * Stores and reads app settings in one private SharedPreferences file through static helpers,
 * including whole Serializable objects kept as Base64 text. init must run with a Context before
 * any other call, since every method uses the shared preferences field and would otherwise hit a
 * null reference. Plain writes go through apply, which updates memory at once and saves to disk in
 * the background, while remove uses commit and writes synchronously. Each getter has its own
 * default for a missing key: "" for strings, -1 for ints, 0 for longs.
 */
package com.vellerel.landiclassplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedPreferencesUtil {
    private static final String DEFAULT_NAME = "ABC360";

    public static final String VERSION_CODE = "versionCode" ;

    private static SharedPreferences preferences;



    private static final String TAG = SharedPreferencesUtil.class.getName();

    /**
     * MODE_PRIVATE restricts the file to this app; calling init again rebinds the field to the
     * same named file.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences(DEFAULT_NAME, context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public static void putInt(String key, int value){
        preferences.edit().putInt(key,value).apply();
    }


    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }


    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();

    }

    /**
     * A missing key is only logged; the remove and commit still run, which changes nothing for an
     * absent key.
     */
    public static void remove(String key) {
        if (!preferences.contains(key)) {
            LogUtil.e(TAG, "remove failed,the key is not in preferences,key=" + key);
        }
        preferences.edit().remove(key).commit();
    }

    /**
     * Serializes with Java object streams, then Base64-encodes with DEFAULT flags, so the stored
     * text contains line breaks; getObject reverses these steps in the opposite order.
     */
    public static <T extends Serializable> void saveObject(String key, T object) {
        LogUtil.d(TAG, "saveObject ,key=" + key + ",object=" + object);
        long startTime = System.currentTimeMillis();
        // The type bound already guarantees Serializable, so in practice this branch catches a
        // null object, which is logged and not stored.
        if (!(object instanceof Serializable)) {
            LogUtil.e(TAG, "saveObject cannot save object which not Serialized");
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            String objectVal = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            preferences.edit().putString(key, objectVal).apply();
            baos.close();
            oos.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "saveObject error:" + e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "saveObject costtime:" + (endTime - startTime));
    }

    /**
     * Returns the stored object only if its runtime class equals clazz exactly, so a subclass
     * instance counts as a mismatch. A missing key, an empty value, a class mismatch or any
     * decoding failure, such as a stored class that can no longer be loaded, all give null.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        LogUtil.d(TAG, "getObject key=" + key + ",clazz=" + clazz);
        long startTime = System.currentTimeMillis();
        T rtnObject;
        try {
            if (preferences.contains(key)) {
                String objectVal = preferences.getString(key, "");
                if (TextUtils.isEmpty(objectVal)) {
                    LogUtil.e(TAG, "the value of the key given in preferences is empty,key=" + key);
                    return null;
                }
                byte[] buffer = Base64.decode(objectVal.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                ObjectInputStream ois = new ObjectInputStream(bais);
                Object object = ois.readObject();
                bais.close();
                ois.close();
                long endTime = System.currentTimeMillis();
                LogUtil.d(TAG, "getObject costtime:" + (endTime - startTime));
                if (object.getClass() == clazz) {
                    rtnObject = clazz.cast(object);
                } else {
                    LogUtil.e(TAG, "getObject failed,the object fount are not match the class type clazz=" + clazz);
                    return null;
                }
            } else {
                LogUtil.e(TAG, "getObject failed,the key given are not found,key=" + key);
                return null;
            }

        } catch (Exception ex) {
            LogUtil.e(TAG, "getObject error:" + ex.getMessage());
            return null;
        }
        return rtnObject;
    }
}
