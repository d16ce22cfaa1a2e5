// Stands in for the host SDK's thread pools: one ordered IO queue per name, one single-thread
// networking executor per name.
package com.instabug.library.util.threading;

import com.instabug.library.util.InstabugSDKLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PoolProvider {

    private static final Map<String, ExecutorService> orderedQueues = new ConcurrentHashMap<>();
    private static final Map<String, ExecutorService> networkingExecutors = new ConcurrentHashMap<>();

    public static void postOrderedIOTask(String queueName, Runnable task) {
        single(orderedQueues, queueName).execute(task);
    }

    public static Executor getNetworkingSingleThreadExecutor(String name) {
        return single(networkingExecutors, name);
    }

    private static ExecutorService single(Map<String, ExecutorService> executors, String name) {
        return executors.computeIfAbsent(name, key -> Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    InstabugSDKLogger.e("IBG-Core", "task failed on " + key, t);
                }
            }, key);
            thread.setDaemon(true);
            return thread;
        }));
    }
}
