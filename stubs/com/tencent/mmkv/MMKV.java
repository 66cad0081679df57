// Stand-in for the MMKV SDK (its Java needs the native libmmkv, which does not load here): a small
// key-value store that really keeps its values, in memory and in a properties file under the app's
// files dir (files/mmkv/mmkv.default), so they survive a restart of the app.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static String sRootDir;
    private static MMKV sDefault;

    private final File mFile;
    private final Properties mValues = new Properties();

    private MMKV(File file) {
        mFile = file;
        load();
    }

    /**
     * Sets the directory the stores are kept in (files/mmkv of the given context).
     *
     * @return the root directory
     */
    public static synchronized String initialize(Context context) {
        String rootDir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        // A new root (for example a new app instance with another files dir) drops the old store.
        if (!rootDir.equals(sRootDir)) {
            sDefault = null;
        }
        sRootDir = rootDir;
        return sRootDir;
    }

    /**
     * The shared default store; initialize must have been called first.
     */
    public static synchronized MMKV defaultMMKV() {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (sDefault == null) {
            sDefault = new MMKV(new File(sRootDir, DEFAULT_ID));
        }
        return sDefault;
    }

    /**
     * Stores value under key; a null value removes the key.
     *
     * @return true when the value was saved to the file
     */
    public synchronized boolean encode(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.setProperty(key, value);
        }
        return save();
    }

    /**
     * @return the stored value, or null when there is none
     */
    public synchronized String decodeString(String key) {
        if (key == null) {
            return null;
        }
        return mValues.getProperty(key);
    }

    public synchronized void remove(String key) {
        if (key != null && mValues.remove(key) != null) {
            save();
        }
    }

    private void load() {
        if (!mFile.isFile()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(mFile), StandardCharsets.UTF_8)) {
            mValues.load(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean save() {
        File dir = mFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // Written to a temporary file first and then renamed, so a failed write keeps the old data.
        File tmp = new File(mFile.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            mValues.store(writer, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return tmp.renameTo(mFile);
    }
}
