// Stand-in for the Chivox speech-scoring SDK's recorder (not served here): records 16 kHz mono 16-bit
// audio with Android's AudioRecord into a wav file, passing each chunk to the callback, and plays the
// last recording back with MediaPlayer. Where no microphone can be opened, the session still starts
// and stops, only without audio data.
package com.chivox.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AIRecorder {

    private static final String TAG = "AIRecorder";

    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int CHUNK_BYTES = BYTES_PER_SECOND / 10;

    public interface Callback {
        void onStarted();

        void onStopped();

        void onData(byte[] data, int length);
    }

    private volatile Session session;
    private String lastPath;
    private MediaPlayer player;

    public AIRecorder() {
    }

    /** Starts recording into the wav file path; a running recording or playback is stopped first. */
    public synchronized void start(String path, Callback callback) {
        stop();
        lastPath = path;
        Session s = new Session(path, callback);
        session = s;
        Thread thread = new Thread(s, "AIRecorder");
        thread.start();
    }

    /** Stops the recording (its callback gets onStopped) or the playback. */
    public synchronized void stop() {
        Session s = session;
        if (s != null) {
            s.running = false;
            session = null;
        }
        stopPlayer();
    }

    public boolean isRunning() {
        Session s = session;
        return s != null && s.running;
    }

    /** Plays the last recording, if there is one. */
    public synchronized void playback() {
        stopPlayer();
        if (lastPath == null || !new File(lastPath).exists()) {
            return;
        }
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(lastPath);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    synchronized (AIRecorder.this) {
                        if (player == m) {
                            stopPlayer();
                        }
                    }
                }
            });
            mp.prepare();
            mp.start();
            player = mp;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "playback failed: " + e);
        }
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }

    private static class Session implements Runnable {
        final String path;
        final Callback callback;
        volatile boolean running = true;

        Session(String path, Callback callback) {
            this.path = path;
            this.callback = callback;
        }

        @Override
        public void run() {
            AudioRecord audioRecord = openMicrophone();
            RandomAccessFile file = openWav(path);
            long dataBytes = 0;
            try {
                if (callback != null) {
                    callback.onStarted();
                }
                byte[] buffer = new byte[CHUNK_BYTES];
                long startTime = SystemClock.elapsedRealtime();
                while (running) {
                    int n = audioRecord != null ? audioRecord.read(buffer, 0, buffer.length) : 0;
                    if (n > 0) {
                        if (file != null) {
                            file.write(buffer, 0, n);
                        }
                        dataBytes += n;
                        if (callback != null) {
                            callback.onData(buffer, n);
                        }
                    }
                    // Keeps to real time where read does not block (or there is no microphone).
                    long due = startTime + dataBytes * 1000 / BYTES_PER_SECOND;
                    long wait = Math.max(due - SystemClock.elapsedRealtime(), n > 0 ? 0 : 20);
                    if (wait > 0) {
                        SystemClock.sleep(wait);
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "writing " + path + " failed: " + e);
            } finally {
                running = false;
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    audioRecord.release();
                }
                closeWav(file, dataBytes);
                if (callback != null) {
                    callback.onStopped();
                }
            }
        }

        private static AudioRecord openMicrophone() {
            try {
                int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(min, CHUNK_BYTES * 2));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    record.release();
                    return null;
                }
                record.startRecording();
                return record;
            } catch (RuntimeException e) {
                Log.w(TAG, "no microphone: " + e);
                return null;
            }
        }

        private static RandomAccessFile openWav(String path) {
            if (path == null) {
                return null;
            }
            try {
                File f = new File(path);
                File dir = f.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                RandomAccessFile file = new RandomAccessFile(f, "rw");
                file.setLength(0);
                file.write(new byte[44]);
                return file;
            } catch (IOException e) {
                Log.w(TAG, "cannot write " + path + ": " + e);
                return null;
            }
        }

        /** Writes the RIFF/WAVE header for dataBytes of 16 kHz mono 16-bit PCM. */
        private static void closeWav(RandomAccessFile file, long dataBytes) {
            if (file == null) {
                return;
            }
            try {
                file.seek(0);
                file.writeBytes("RIFF");
                writeIntLE(file, (int) (36 + dataBytes));
                file.writeBytes("WAVEfmt ");
                writeIntLE(file, 16);
                writeShortLE(file, 1);
                writeShortLE(file, 1);
                writeIntLE(file, SAMPLE_RATE);
                writeIntLE(file, BYTES_PER_SECOND);
                writeShortLE(file, 2);
                writeShortLE(file, 16);
                file.writeBytes("data");
                writeIntLE(file, (int) dataBytes);
                file.close();
            } catch (IOException e) {
                Log.w(TAG, "closing wav failed: " + e);
            }
        }

        private static void writeIntLE(RandomAccessFile file, int v) throws IOException {
            file.write(v & 0xff);
            file.write((v >> 8) & 0xff);
            file.write((v >> 16) & 0xff);
            file.write((v >> 24) & 0xff);
        }

        private static void writeShortLE(RandomAccessFile file, int v) throws IOException {
            file.write(v & 0xff);
            file.write((v >> 8) & 0xff);
        }
    }
}
