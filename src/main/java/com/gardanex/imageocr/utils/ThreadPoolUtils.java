package com.gardanex.imageocr.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the server requests off the main thread.
 */
public class ThreadPoolUtils {
    private static final ExecutorService mPool = Executors.newFixedThreadPool(5);

    public static void execute(Runnable runnable) {
        mPool.execute(runnable);
    }
}
