// Stand-in for the Gensee engine's worker pool: one background thread that runs tasks in order.
package com.gensee.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool ins = new ThreadPool();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadPool getInstance() { return ins; }

    public void execute(Runnable task) { executor.execute(task); }
}
