package io.sydatra.payserver.server.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default handler for exceptions that no code caught: they are logged with the thread's name
 * instead of being printed to standard error.
 */
public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(CustomUncaughtExceptionHandler.class);

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        logger.error("Uncaught exception in thread " + thread.getName(), throwable);
    }
}
