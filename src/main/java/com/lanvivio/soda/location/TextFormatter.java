package com.lanvivio.soda.location;

import java.text.NumberFormat;

/**
 * Formats label texts: a missing name becomes an empty text, and counts get the locale's digit
 * grouping, e.g. 1234 gives "1,234" in English.
 */
public class TextFormatter {
    public static String format(String text) {
        return text == null ? "" : text;
    }

    public static String format(int number) {
        // The default locale is looked up on every call, so a locale change applies to the next
        // number formatted.
        return NumberFormat.getIntegerInstance().format(number);
    }
}
