// Stand-in for the MuPDF viewer library's copy of android.os.AsyncTask (not served here): runs
// doInBackground on a worker thread and hands progress and the result (or the cancellation) to the
// main thread.
package com.artifex.mupdfdemo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask<Params, Progress, Result> {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "mupdf AsyncTask #" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile Thread worker;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /** Marks the task cancelled; onCancelled replaces onPostExecute once doInBackground returns. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Unlike android.os.AsyncTask, whose cancel returns false once the task has finished, this
        // stub returns true on the first call even after doInBackground and onPostExecute are
        // done, and false only on later calls.
        boolean first = cancelled.compareAndSet(false, true);
        Thread t = worker;
        if (first && mayInterruptIfRunning && t != null) {
            t.interrupt();
        }
        return first;
    }

    /** Runs the task once; call on the main thread. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                worker = Thread.currentThread();
                Result result = null;
                try {
                    if (!cancelled.get()) {
                        result = doInBackground(params);
                    }
                } finally {
                    worker = null;
                    final Result r = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled.get()) {
                                onCancelled();
                            } else {
                                onPostExecute(r);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    /** From doInBackground: hands values to onProgressUpdate on the main thread. */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (cancelled.get()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled.get()) {
                    onProgressUpdate(values);
                }
            }
        });
    }
}
