/*
 * Provides an AsyncTask that streams a remote file to a local file on a background thread and
 * returns the file's path, or null on an IOException. It reports a percent progress as it goes,
 * and the download flag, cleared by onCancelled, ends the copy loop.
 */
package com.vellerel.landiclassplatform.widgets.video;

import android.os.Environment;
import android.util.Log;

import com.artifex.mupdfdemo.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads strings[0] into vellerelVideos on external storage, named after the last path segment of
 * the URL, and returns the file path.
 */
public class VideoDownloadAsyncTask extends AsyncTask<String, Integer, String> {
    private File videoFile;
    /**
     * Read by the copy loop before each read and cleared only by onCancelled.
     */
    private boolean download = true;

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            /**
             * 下载文件
             */
            String urlPath = strings[0];
            String[] temp = urlPath.split("/");
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // A URL ending in /media/clip.mp4 gives vellerelVideos/clip.mp4, so two URLs with the
            // same last segment share one file.
            String pathName = absolutePath + File.separator + "vellerelVideos" + File.separator + temp[temp.length - 1];
            videoFile = new File(pathName);
            // Any file already at the path counts as downloaded, and no request is made.
            if (videoFile.exists()) {
                return videoFile.getAbsolutePath();
            }
            if (!videoFile.getParentFile().exists())
                videoFile.getParentFile().mkdirs();
            videoFile.createNewFile();
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // Used only as the divisor for progress.
            int length = conn.getContentLength();
            is = conn.getInputStream();
            fos = new FileOutputStream(videoFile);
            int count = 0;
            byte[] buf = new byte[1024];
            int progress = 0;
            while (download) {
                int numread = is.read(buf);
                // Reading 512 bytes of a 2048-byte body gives count 512 and progress 25.
                count += numread;
                progress = (int) (((float) count / length) * 100);
                if (numread <= 0) {
                    // At end of stream 100 is published in place of the computed value.
                    publishProgress(100);
                    break;
                }
                publishProgress(progress);
                fos.write(buf, 0, numread);
            }
            fos.close();
            is.close();
            return videoFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the partial file stops a later run from taking it as complete at the exists
            // check.
            if (videoFile != null) {
                videoFile.delete();
            }
            return null;
        } finally {
            // Streams and the connection are released whether or not the copy completed.
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Swallows close errors so the finally block can't throw or replace the returned value;
     * streams already closed are closed again here harmlessly.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the percent sent by publishProgress.
        Log.d("VideoDownloadAsyncTask", "download progress " + values[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        download = false;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
