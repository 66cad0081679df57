/*
 * Sends log calls to Android logcat and, once init has run, into an unbounded queue shared with a
 * LogConsumer started on its own thread. Plain log lines, Gson-encoded event data and raw volume
 * strings each become a LogMessage with a different logType. Calls made before init still reach
 * logcat but are not queued. It also uploads finished volume files: each file's first line is
 * sent, and the file is deleted in the upload's onSuccess.
 */
package com.vellerel.landiclassplatform.utils.log;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.log.ali.AliLogDataUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @describe: 这里整个Log的工作流为：
 * 首先通过LogProducer，将日志消息先放在了消息队列中，
 * 然后由LogConsumer，将消息队列中的消息写入文件
 */
public class LogUtil {


    private static final String TAG = "LogUtil";
    private static LogProducer sLogProducer;
    private static Gson sGson;
    //写入文件操作
    private static LogConsumer sLogConsumer;
    //消息队列
    private static BlockingQueue<LogMessage> sBlockingQueue;

    /**
     * The queue is created first because producer and consumer must share it. The consumer thread
     * starts before makeNewLog, so the consumer exists when it is asked to make a file.
     */
    public static void init() {
        sBlockingQueue = new LinkedBlockingQueue<>();
        sLogProducer = new LogProducer(sBlockingQueue);
        sLogConsumer = new LogConsumer(sBlockingQueue);
        new Thread(sLogConsumer).start(); //这里始终分配一个线程用来消息队列消息的写入
        makeNewLog();
        createDataInfos();
    }


    private static void createDataInfos() {
        sGson = new Gson();
    }

    /**
     * Before init, sLogConsumer is null and this only logs an error; that error reaches logcat but
     * is not queued, because the producer is null too.
     */
    public static void makeNewLog() {
        if (sLogConsumer == null) {
            LogUtil.e("LogUtil","makeNewLog program may occur exception");
            return;
        }
        sLogConsumer.makeFileAndDirectory();
    }

    public static void makeVolumeNewLog() {
        if (sLogConsumer == null) {
            LogUtil.e("LogUtil","makeVolueNewLog program may occur exception");
            return;
        }
        sLogConsumer.makeVolumeLogFile();
    }


    public static void v(String tag, String message) {
        print("V", tag, message);
    }

    public static void d(String tag, String message) {
        print("D", tag, message);
    }

    public static void i(String tag, String message) {
        print("I", tag, message);
    }

    public static void w(String tag, String message) {
        print("W", tag, message);
    }

    public static void e(String tag, String message) {
        print("E", tag, message);
    }

    public static void reserved(String tag, String message) {
        print("WTF", tag, message);
    }

    private static void print(String level, String tag, String message) {

        // Index 0 is print and index 1 is the public level method (v, d, i, w, e or reserved), so
        // index 2 is the caller's frame, whose file and line go into the output. Reaching print
        // through any other path would shift this.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        StringBuilder builder = new StringBuilder();
        String l = "(Unknown)";
        if (element.getFileName() != null) {
            l = "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
        }
        // The logcat text is the location, thread name and thread id run together, then a tab and
        // the message, e.g. (Foo.java:42)main2\thello.
        l = l + Thread.currentThread().getName() + Thread.currentThread().getId() + "\t" + message;

        // Only the six level strings used by the public methods are matched; any other level would
        // skip logcat but still be queued below.
        switch (level) {
            case "V":
                Log.v(tag, l);
                break;
            case "D":
                Log.d(tag, l);
                break;
            case "I":
                Log.i(tag, l);
                break;
            case "W":
                Log.w(tag, l);
                break;
            case "E":
                Log.e(tag, l);
                break;
            case "WTF":
                Log.wtf(tag, l);
                break;

        }
        // The queued text is rebuilt differently: location plus method name and a tab, without the
        // thread, because thread name and id travel in their own LogMessage field.
        l = "(Unknown)";
        if (element.getFileName() != null) {
            l = "(" + element.getFileName() + ":" + element.getLineNumber() + ")" + element.getMethodName() + "\t";
        }
        message = l + message;
        sendMessageToProducer(level, tag, message);
    }

    private static void sendMessageToProducer(String level, String tag, String message) {
        // Before init there is no producer, so the line is dropped silently.
        if (sLogProducer == null) {
            return;
        }
        LogMessage m = new LogMessage(level, tag, message,
                String.valueOf(Thread.currentThread().getName() + Thread.currentThread().getId()),
                System.currentTimeMillis());
        sLogProducer.sendMessageToConsumer(m);
    }

    /**
     * data info , use gson producer
     *
     * @param message
     */
    public static void sendDataMessageToProducer(DataMessage message) {
        if (sLogProducer == null) {
            return;
        }
        // The whole DataMessage is serialised to one JSON string and queued with logType 1.
        String json = sGson.toJson(message);
        LogMessage m = new LogMessage(1, json);
        sLogProducer.sendMessageToConsumer(m);
    }

    /**
     * volume message to producer
     *
     * @param volumeMsg
     */
    public static void sendVolumeMessageToProducer(String volumeMsg) {
        if (sLogProducer == null) {
            return;
        }
        // Volume text is queued unchanged with logType 2.
        LogMessage m = new LogMessage(2, volumeMsg);
        sLogProducer.sendMessageToConsumer(m);
    }

    /**
     * Event data interface
     */
    public static LogDataInterface getDataUtil() {
        return LogDataUtil.getLogDataUtil();
    }

    /**
     * aliyun data util
     */
    public static AliLogDataUtil getAliLogDataUtil() {
        return AliLogDataUtil.getLogDataUtil();
    }


    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        // An UnknownHostException is replaced by the localised no-network tip instead of a trace;
        // a null throwable gives an empty string.
        if (t instanceof UnknownHostException) {
            return MyApplication.getInstance().getString(R.string.tip_no_network);
        }
        return Log.getStackTraceString(t);
    }
    ///////////////////////////////////////////////////////////////////////////
    // 音量上传的相关内容
    ///////////////////////////////////////////////////////////////////////////


    /**
     * @describe: 新建音量日志文件，然后上传日志目录中除当前音量文件外的所有音量文件
     */
    public static void uploadVolumeLog() {
        i(TAG, "uploadVolumeLog");
        // The volume log is switched first. Files whose names start with the volume prefix are
        // uploaded unless they match the name currently stored in LogFileNameManager, so the
        // current volume file is skipped.
        makeVolumeNewLog();
        File[] files = null;
        File file = new File(DirectoryConfig.DIR_LOGS);
        if (file.exists()) {
            // A directory that cannot be listed yields null from listFiles, and nothing is
            // uploaded.
            if (file.isDirectory() && file.listFiles() == null) {
                return;
            }
            files = file.listFiles();

            for (File f : files) {
                String fileName = f.getName();
                i(TAG,"onEvent"
                        + "\t"
                        + "EventUploadVolume"
                        +"\t"
                        +"fileName:"
                        + fileName
                );
                String currntFileName = LogFileNameManager.getInstance().getVolumeLogFileName();
                //如果是音量文件，且不是当前正在写入的文件
                if (fileName.startsWith(MyApplication.getInstance().getString(R.string.string_vellerel_volume_log)) && !TextUtils.equals(currntFileName, fileName)) {
                    doUploadVolumeData(f);
                }
            }
        }
    }


    /**
     * @param file
     * @describe: 上传音量文件的第一行，然后删除文件
     */
    public static void doUploadVolumeData(File file) {
        i(TAG,"doUploadVolumeData");
        if (file == null || !file.exists()) {
            e(TAG,"file not exist");
            return;
        }
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            //只读取第一行
            String ret = bufferedReader.readLine();
            if (!TextUtils.isEmpty(ret)) {
                // The file is deleted only in onSuccess. If the upload does not succeed, the file
                // stays in the directory and the next uploadVolumeLog picks it up again.
                Apis.getInstance().openMouthUpload(MyApplication.getInstance(), ret, new AsyncHttpClientUtil.RestResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        LogUtil.i(TAG,"onSuccess"
                                +"\t"
                                +"doUploadVolumeData"
                                +"\t"
                                +"filename:"
                                + file.getName());
                        FileUtil.deleteFile(file);
                    }
                });
            } else {
                // An empty first line has nothing to send.
                FileUtil.deleteFile(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            e(TAG,"doUploadVolumeData\tFileNotFoundException: " + getStackTraceString(e));
        } catch (IOException e) {
            e.printStackTrace();
            e(TAG,"doUploadVolumeData\tIOException: " + getStackTraceString(e));
        } finally {
            // The file stream is closed here on every path; the readers wrapped around it hold no
            // other resource.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
