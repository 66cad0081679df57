/*
 * Installs itself as the process-wide default uncaught exception handler and keeps whichever
 * handler was the default before. On a crash it writes the identifier and full trace to LogUtil
 * and reports them through the data util. It then passes the exception on to the saved handler, so
 * normal crash handling still runs.
 */
package com.vellerel.landiclassplatform.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * @describe: 异常捕捉
 */
public class LogUnCaughtHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "LogUnCaughtHandler";

    private Thread.UncaughtExceptionHandler mHandler;

    private static class Singleton {

        private static final LogUnCaughtHandler INSTANCE = new LogUnCaughtHandler();
    }

    public static LogUnCaughtHandler getInstance() {
        return Singleton.INSTANCE;
    }

    private LogUnCaughtHandler() {
    }

    /**
     * 保存原默认异常处理器，并将自身设为默认异常处理器
     */
    public void init() {
        LogUtil.d(TAG, "init");
        mHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(Singleton.INSTANCE);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String err = getErrorTrace(e);
        LogUtil.e(TAG, LogFileFactory.getId()+"\n"+err);

        LogUtil.getDataUtil().dataAppCrashed(LogFileFactory.getId()+"\n"+err);

        //先记录在日志文件里面，再交给原来的处理器
        if (mHandler != null) {
            //让系统默认的异常处理器来处理
            mHandler.uncaughtException(t, e);
        }
    }

    /**
     * printStackTrace already prints each cause under "Caused by". The loop then prints every
     * cause's trace again on its own, so causes appear twice in the result.
     */
    public String getErrorTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        Throwable ex = t.getCause();
        while (ex != null) {
            ex.printStackTrace(pw);
            ex = ex.getCause();
        }
        pw.close();
        return sw.toString();
    }
}
