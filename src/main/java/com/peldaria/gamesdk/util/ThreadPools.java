/*
 * Builds ThreadPoolExecutor instances whose threads carry a per-pool name and a fixed priority.
 * The fixed pool queues without limit and uses caller-runs rejection. The bounded pools use a
 * fixed-size queue, drop the oldest waiting task when it is full, and let idle core threads exit
 * after 60 seconds. All pools get a NamedThreadFactory, whose static counter numbers each pool.
 */
package com.peldaria.gamesdk.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    /**
     * Core and maximum are both poolSize, at Thread.NORM_PRIORITY.
     */
    public static ThreadPoolExecutor createFixedPool(int poolSize, String poolName) {
        return createCallerRunsPool(poolSize, poolSize, Thread.NORM_PRIORITY, poolName);
    }

    public static ThreadPoolExecutor createBoundedPool(int poolSize, int queueSize, String poolName) {
        // Threads run at priority 2, below Thread.NORM_PRIORITY (5).
        return createBoundedPoolWithPriority(poolSize, queueSize, 2, poolName);
    }

    public static ThreadPoolExecutor createBoundedPoolWithPriority(int poolSize, int queueCapacity,
                                                                   int threadPriority,
                                                                   String name) {
        // Core and max are equal, so the pool never grows past poolSize. With poolSize 2 and
        // queueCapacity 3, the sixth task submitted while all are still pending evicts the oldest
        // waiting task. A queueCapacity below 1 makes ArrayBlockingQueue throw
        // IllegalArgumentException. The allowCoreThreadTimeOut call below lets idle threads exit
        // after 60 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize, 60, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(queueCapacity),
                new NamedThreadFactory(name, threadPriority),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // dynamically adjust thread number
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ThreadPoolExecutor createCallerRunsPool(int corePoolSize, int maximumPoolSize,
                                                          int threadPriority,
                                                          String name) {
        // The LinkedBlockingQueue has no capacity limit, so the pool adds threads only up to
        // corePoolSize and extra tasks wait in the queue. CallerRunsPolicy comes into play only
        // after shutdown, when it drops the task.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(name, threadPriority),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    private static class NamedThreadFactory implements ThreadFactory {

        /**
         * Shared by every factory, so each new factory, and therefore each pool, takes the next
         * number.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        /**
         * Per-factory counter: if the second factory created was named "io", its threads are
         * "Pool-2-io-1", "Pool-2-io-2", and so on.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final ThreadGroup group;
        private final String namePrefix;
        private final int priority;

        public NamedThreadFactory(String prefix, int threadPriority) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the group
            // of the thread that builds the pool.
            group = s != null ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "Pool-" + poolNumber.getAndIncrement() + "-" + prefix + "-";
            priority = threadPriority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 means the platform default.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // A new Thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here. setPriority is still capped by the thread group's maximum
            // priority.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != priority) {
                t.setPriority(priority);
            }
            return t;
        }

    }

}
