/*
 * Keeps a count of started activities and notifies the listeners only when it crosses zero. One
 * tracker is created and registered in initialize.
 */
package com.lanvivio.soda;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows started activities through the lifecycle callbacks: the first start tells the listeners
 * the app came to the foreground, the last stop that it went to the background.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until initialize runs. initialize replaces it with a new tracker on each call.
     */
    private static ActivityTracker instance;

    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Starts minus stops. Moving from activity A to B starts B before A stops, so the count goes
     * 1, 2, 1 and fires nothing.
     */
    private int startedCount;

    public static void initialize(Application application) {
        instance = new ActivityTracker();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the 0 to 1 step reports the
        // foreground.
        if (startedCount++ == 0) {
            for (Listener listener : listeners) listener.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement compares the new value, so only the 1 to 0 step reports the
        // background.
        if (--startedCount == 0) {
            for (Listener listener : listeners) listener.onBackground();
        }
    }

    /**
     * The other lifecycle callbacks do not change what is started, so they are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {
        void onForeground();

        void onBackground();
    }
}
