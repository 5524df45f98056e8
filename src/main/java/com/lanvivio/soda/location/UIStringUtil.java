package com.lanvivio.soda.location;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class UIStringUtil {
    /**
     * Html.fromHtml without flags is deprecated from Android N, so the legacy mode is passed there.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode keeps the block spacing that the one-argument call produced before N.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
