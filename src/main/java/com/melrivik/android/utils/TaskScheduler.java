/*
 * Runs delayed tasks on one shared single-thread scheduler, each under a key. Scheduling a new
 * task under a key that already has a pending task cancels the old one. When a task finishes, it
 * removes its own map entry. shutdown stops the scheduler for every key.
 */
package com.melrivik.android.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

    private final static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private static final ConcurrentHashMap<Object, Future<?>> pendingTasks = new ConcurrentHashMap<>();

    public static synchronized void schedule(final Object key, final Runnable runnable, long delay, TimeUnit unit) {
        // The one-element array lets the Runnable reach its own future, which exists only after
        // schedule returns.
        final Future<?>[] self = new Future<?>[1];
        final ScheduledFuture<?> scheduledFuture = scheduler.schedule(
                new Runnable() {
                    public void run() {
                        runAndRemove(runnable, key, self[0]);
                    }
                }, delay, unit);
        self[0] = scheduledFuture;

        final Future<?> prev = pendingTasks.put(key, scheduledFuture);

        if (prev != null) {
            // cancel(true) also interrupts the earlier task if it is already running.
            prev.cancel(true);
        }
    }

    private static void runAndRemove(Runnable runnable, Object key, Future<?> future) {
        try {
            runnable.run();
        } finally {
            // The two-argument remove drops the entry only if it still maps to this future. So an
            // older task finishing never removes a newer task scheduled under the same key.
            pendingTasks.remove(key, future);
        }
    }

    public static synchronized void shutdown() {
        scheduler.shutdownNow();
    }
}
