/*
 * Builds single-thread executors whose queue size depends on whether the work is CPU-bound or
 * I/O-bound, through a lazily created singleton. Each call returns a new executor that the caller
 * must shut down. When the queue is full, further tasks are dropped without an exception.
 */
package com.vellerel.landiclassplatform.global.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池辅助类
 *
 */

public class ExecutorsHelper {

    private final int mProcessNum = Runtime.getRuntime().availableProcessors();

    /**
     * Divides by about 0.1, so the I/O bound is ten times the core count: 8 cores gives 80.
     */
    private final int mMaxIOIntensiveProcessNumber = (int) (mProcessNum / (1 - 0.9));

    /**
     * With 8 cores this is 9 queue slots.
     */
    private final int mMaxCPUINtenseiveProcessNumber = mProcessNum + 1;

    private ExecutorsHelper() {
    }

    public ExecutorService createSingleExecutors() {
        return createSingleExecutors(false);
    }

    public ExecutorService createSingleExecutors(boolean isCPUIntenseiveProcess) {

        // Core and maximum size are both 1, so the one-second keep-alive never ends the thread.
        // Example with 8 cores and the CPU flag: one task runs, 9 wait, and an 11th is discarded
        // by DiscardPolicy.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                1,
                1,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(isCPUIntenseiveProcess ? mMaxCPUINtenseiveProcessNumber : mMaxIOIntensiveProcessNumber),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());


        return executor;

    }

    /**
     * The holder class loads only on the first getInstance call, which makes creation lazy and
     * thread-safe through class initialization.
     */
    private static final class Singleton {

        private static final ExecutorsHelper INSTANCE = new ExecutorsHelper();

    }

    public static ExecutorsHelper getInstance() {
        return Singleton.INSTANCE;
    }

}
