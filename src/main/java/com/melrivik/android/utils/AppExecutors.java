/*
 * Offers two static entry points: background work goes to one shared cached thread pool, and UI
 * work goes to the main looper.
 */
package com.melrivik.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用线程执行器
 */
public class AppExecutors {
    // 线程池，用于执行后台任务
    private static ExecutorService executor = Executors.newCachedThreadPool();
    // 主线程 Handler，用于切换到主线程
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在后台线程执行 Runnable
     */
    public static void runInBackground(Runnable task) {
        // The cached pool creates threads on demand and reuses idle ones, so tasks do not queue
        // behind each other and the thread count has no bound.
        executor.execute(task);
    }

    /**
     * 在主线程执行 Runnable
     */
    public static void runOnMainThread(Runnable task) {
        // 当前是主线程则直接执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task finishes before this method returns; from other threads
            // it is only queued.
            task.run();
        } else {
            // 否则通过 Handler 投递到主线程
            mainHandler.post(task);
        }
    }
}
