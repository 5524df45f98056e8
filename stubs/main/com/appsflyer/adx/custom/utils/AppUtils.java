// Stand-in for the ad SDK's rating prompt (no registry serves it): a plain stand-in that lets the camera screen run; it only logs the call.
package com.appsflyer.adx.custom.utils;

import android.app.Activity;
import android.util.Log;

public final class AppUtils {

    private AppUtils() {
    }

    public static void showRate(Activity activity) {
        Log.d("AppUtils", "showRate: " + activity.getLocalClassName());
    }
}
