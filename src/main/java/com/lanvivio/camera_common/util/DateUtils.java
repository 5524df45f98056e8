package com.lanvivio.camera_common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" in the device's time zone, with English digits whatever
     * the locale.
     */
    public static String formatDate(Date date) {
        // A new formatter on each call, because SimpleDateFormat keeps mutable state between uses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
