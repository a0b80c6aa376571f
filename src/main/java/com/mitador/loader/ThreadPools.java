package com.mitador.loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads from these executors are non-daemon and live until the pool is shut down.
 */
public class ThreadPools {

    public static ExecutorService newSingleThreadPool() {
        return Executors.newSingleThreadExecutor();
    }

    public static ExecutorService newFixedThreadPool(int nThread) {
        return Executors.newFixedThreadPool(nThread);
    }

}
