/*
 * Creates threads that set their own priority first and then run the given task.
 */
package com.lanvivio.camera_common.media.util;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads "media-pool-N" and runs them at the given android.os.Process thread priority.
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Names start at 1, and the atomic counter keeps them distinct when several threads call
     * newThread.
     */
    private final AtomicInteger count = new AtomicInteger();
    private final int priority;

    public NamedThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(() -> {
            // Called inside the new thread, because this one-argument form sets the calling
            // thread's priority.
            Process.setThreadPriority(priority);
            runnable.run();
        }, "media-pool-" + count.incrementAndGet());
    }
}
