package com.lanvivio.soda;

import android.content.SharedPreferences;
import android.os.HandlerThread;

import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.sensor.LifecycleHelper;
import com.lanvivio.soda.location.GpsLocationTracker;
import com.lanvivio.soda.model.FilterManager;
import com.lanvivio.soda.model.SettingConfig;
import com.lanvivio.soda.model.UserAgreement;
import com.lanvivio.soda.ui.common.OrientationHub;
import com.lanvivio.soda.update.AppUpdateManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/**
 * Robolectric runs every test in one process and keeps static fields from test to test, but the
 * app keeps its start-up state in singletons made once per process (model.FilterManager even
 * refuses a second initialize). Before each test's App is created, this releases what the last
 * App started and puts that state back to what a new process has, with empty preferences.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (getStaticField(App.class, "instance") == null) return;

        MediaManager media = getStaticField(MediaManager.class, "instance");
        if (media != null) {
            MediaManager.release();
            ((HandlerThread) getField(media, "handlerThread")).quit();
            ((ExecutorService) getField(media, "executor")).shutdownNow();
            setStaticField(MediaManager.class, "instance", null);
        }
        OrientationHub.destroy();
        setStaticField(OrientationHub.class, "instance", null);
        LifecycleHelper sensor = getStaticField(LifecycleHelper.class, "instance");
        if (sensor != null) sensor.unregister();
        setStaticField(LifecycleHelper.class, "instance", null);
        GpsLocationTracker gps = App.getLifecycleHelper();
        if (gps != null) gps.stopListening();

        FilterManager filters = FilterManager.getInstance();
        setField(filters, "initialized", false);
        ((Set<?>) getField(filters, "uncheckedFilterNameSet")).clear();
        clear(getField(filters, "preferences"));
        for (String shared : new String[]{"blossomBase", "blossomInstance", "originalInstance"}) {
            setStaticField(com.lanvivio.soda.effect.filters.FilterManager.class, shared, null);
        }
        clear(SettingConfig.Companion.getPreferences());
        clear(UserAgreement.Companion.getPreferences());
        clear(getStaticField(AppUpdateManager.class, "preferences"));

        // The old App stays in instance until the new one's onCreate, for threads it started.
        for (Field field : App.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("instance")) {
                setStaticField(App.class, field.getName(), null);
            }
        }
    }

    private static void clear(SharedPreferences preferences) {
        preferences.edit().clear().commit();
    }
}
