// Stand-in for the Chivox speech-scoring SDK (not served here): file helpers for the engine.
package com.chivox;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AIEngineHelper {

    /** The directory the engine and its recordings use: the app's files dir. */
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Copies the asset name into the files dir, unless it is there already (or always when
     * overwrite is set), and returns the path of the copy; null if the app has no such asset.
     */
    public static String extractResourceOnce(Context context, String name, boolean overwrite) {
        File target = new File(getFilesDir(context), name);
        if (target.exists() && !overwrite) {
            return target.getAbsolutePath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(name);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            if (out != null) {
                closeQuietly(out);
                out = null;
                target.delete();
            }
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
