/*
 * Tag-bound logger: joins its arguments with spaces, writes them to Android's log at info
 * priority, and records the last message and tag in shared static fields.
 */
package com.lanvivio.soda.ui.photo.common.zoomlayout;

import android.util.Log;

public final class Logger {

    static String lastMessage;

    static String lastTag;

    private static int level = Log.DEBUG;

    public static void setLevel(int level) {
        Logger.level = level;
    }

    static Logger forTag(String tag) {
        return new Logger(tag);
    }

    private String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    void d(Object... msg) {
        print(format(0, msg));
    }

    void i(Object... msg) {
        print(format(1, msg));
    }

    void print(String msg) {
        if (!isLoggable(1)) return;
        Log.i(tag, msg);
        lastMessage = msg;
        lastTag = tag;
    }

    private String format(int level, Object[] msg) {
        String message = "";
        if (!isLoggable(level)) return message;
        for (Object o : msg) {
            message += o + " ";
        }
        return message.trim();
    }

    /**
     * Passes when the shared threshold is at most the given level; under the default Log.DEBUG
     * (3), levels 0 and 1 both fail, so nothing logs until setLevel(1) or lower.
     */
    private boolean isLoggable(int level) {
        return Logger.level <= level;
    }
}
