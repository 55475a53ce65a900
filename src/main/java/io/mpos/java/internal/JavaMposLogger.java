/*
 * Sends SDK log calls to SLF4J. Each call gets the logger named by its tag, and the numeric level
 * decides which SLF4J method is called. Opening and closing do nothing.
 */
package io.mpos.java.internal;

import io.mpos.platform.MposLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaMposLogger implements MposLogger {
    private static Logger logger;

    @Override
    public void log(int level, String tag, String message, Exception exception) {
        // This is looked up on every call, so each tag logs under its own SLF4J logger name.
        Logger logger = LoggerFactory.getLogger(tag);

        // levels follow the Android log priorities (2 = verbose ... 6 = error)
        switch (level) {
            case 2:
                logger.trace(message);
                break;
            case 3:
                logger.debug(message);
                break;
            case 4:
                logger.info(message);
                break;
            // Only warn and error pass the exception on. Any level outside 2 to 6 matches no case,
            // so its message is dropped.
            case 5:
                logger.warn(message, exception);
                break;
            case 6:
                logger.error(message, exception);
                break;
        }
    }

    @Override
    public void open() {
        // No initialization logic needed
    }

    @Override
    public void close() {
        // No clean-up logic needed
    }
}
