// Stand-in for Firebase Analytics (the support-library version is not served by any registry): an analytics service that logs each event.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private final String appPackage;

    private FirebaseAnalytics(String appPackage) {
        this.appPackage = appPackage;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext().getPackageName());
        }
        return instance;
    }

    /**
     * Only writes the event to the debug log; the real Firebase Analytics records it and sends it
     * to its service.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(appPackage).append(": ").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, line.toString());
    }
}
