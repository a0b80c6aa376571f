package com.mitador.loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads from these executors are non-daemon and live until the pool is shut down.
 */
public class ThreadPools {

    private static ExecutorService executor;

    /**
     * The one executor that the tool views share: a single thread, so their saves run in order.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static ExecutorService newSingleThreadPool() {
        return Executors.newSingleThreadExecutor();
    }

    public static ExecutorService newFixedThreadPool(int nThread) {
        return Executors.newFixedThreadPool(nThread);
    }

}
