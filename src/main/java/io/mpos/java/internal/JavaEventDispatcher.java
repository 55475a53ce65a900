/*
 * Sends each fired event to the executor it was given, so events run on that executor's threads.
 */
package io.mpos.java.internal;

import io.mpos.platform.EventDispatcher;

import java.util.concurrent.ExecutorService;

public class JavaEventDispatcher implements EventDispatcher {
    private final ExecutorService executorService;

    public JavaEventDispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void fire(Runnable runnable) {
        // This returns as soon as the task is handed off. Ordering and threading depend entirely
        // on the injected executor.
        this.executorService.execute(runnable);
    }
}
