package com.renrovan.framework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the caller's thread, one at a time in submission order.
 */
public class ThreadPoolUtils {

    private static final ThreadPoolUtils instance = new ThreadPoolUtils();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ThreadPoolUtils() {
    }

    public static ThreadPoolUtils getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
