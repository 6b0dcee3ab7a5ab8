/*
 * Static logging helpers that send error messages and throwables to one SLF4J logger.
 */
package com.melnelor.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging helpers.
 */
public class LogUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    private LogUtil() {
    }

    public static void error(String message) {
        LOGGER.error(message);
    }

    public static void error(Throwable throwable) {
        // Logs the stack trace along with the throwable's message as text.
        LOGGER.error(throwable.getMessage(), throwable);
    }
}
