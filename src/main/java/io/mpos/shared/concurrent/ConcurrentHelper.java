package io.mpos.shared.concurrent;

import bolts.Task;

import io.mpos.logger.Log;

public class ConcurrentHelper {

    private static final String TAG = "ConcurrentHelper";

    /**
     * Utility method to just throw an uncaught exception on the main thread.
     * @param exception the exception to throw
     */
    public static void throwUncaughtExceptionOnMainThread(final Exception exception) {
        Task.call(() -> {
            Log.e(TAG, " Oops. An uncaught exception=", exception);
            // The exception goes straight to the default handler on the thread Task.call runs on;
            // nothing is thrown to or returned to the caller.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
            return null;
        });
    }
}
