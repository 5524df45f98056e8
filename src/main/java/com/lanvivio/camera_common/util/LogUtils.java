/*
 * Offers logging calls at four levels, with an optional throwable, each taking a tag and a
 * message; callers still build their message strings before each call.
 */
package com.lanvivio.camera_common.util;

/**
 * Logging is disabled; all methods are no-ops.
 */
public final class LogUtils {

    public static void logError(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Throwable tr) {
    }

    public static void logWarning(String tag, String msg) {
    }

    public static void logWarning(String tag, String msg, Throwable tr) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }
}
