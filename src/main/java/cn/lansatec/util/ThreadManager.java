/*
 * Runs tasks on one shared cached thread pool, which starts threads as needed and reuses idle
 * ones; nothing here shuts it down.
 */
package cn.lansatec.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池。
 */
public class ThreadManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
