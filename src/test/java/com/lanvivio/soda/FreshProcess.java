package com.lanvivio.soda;

import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;

import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.sensor.LifecycleHelper;
import com.lanvivio.soda.cache.ImageSaver;
import com.lanvivio.soda.cache.SkyConfig;
import com.lanvivio.soda.location.GpsLocationTracker;
import com.lanvivio.soda.model.FilterInfo;
import com.lanvivio.soda.model.SettingConfig;
import com.lanvivio.soda.model.UserAgreement;
import com.lanvivio.soda.ui.photo.common.PhotoModel;
import com.lanvivio.soda.ui.common.OrientationHub;
import com.lanvivio.soda.update.AppUpdateManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/**
 * Robolectric runs every test in one process and keeps static fields from test to test, but the
 * app keeps its start-up state in singletons made once per process (model.FilterInfo even
 * refuses a second initialize). Before each test's App is created, this releases what the last
 * App started and puts that state back to what a new process has, with empty preferences.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The first test of the process has nothing to release.
        if (getStaticField(App.class, "instance") == null) return;

        MediaManager media = getStaticField(MediaManager.class, "instance");
        if (media != null) {
            // The manager's thread and executor are stopped too, so old work cannot reach the next
            // test's state. Nulling instance makes getInstance build a new one.
            MediaManager.release();
            ((HandlerThread) getField(media, "handlerThread")).quit();
            ((ExecutorService) getField(media, "executor")).shutdownNow();
            setStaticField(MediaManager.class, "instance", null);
        }
        // A tap disables every ButterKnife click until a message on the main looper, which ends with the test.
        setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // Destroyed before being dropped, so the old hub does not keep listening.
        OrientationHub.destroy();
        setStaticField(OrientationHub.class, "instance", null);
        LifecycleHelper sensor = getStaticField(LifecycleHelper.class, "instance");
        // Unregistered first, otherwise the old helper stays a listener of the sensor manager.
        if (sensor != null) sensor.unregister();
        setStaticField(LifecycleHelper.class, "instance", null);
        // This must run before the loop below nulls App's static fields, or the old tracker could
        // no longer be reached to stop.
        GpsLocationTracker gps = App.getLocationTracker();
        if (gps != null) gps.stopListening();
        SkyConfig.instance.setAngle(0);

        FilterInfo filters = FilterInfo.getInstance();
        // Cleared so the next App's initialize runs instead of refusing.
        setField(filters, "initialized", false);
        ((Set<?>) getField(filters, "uncheckedFilterNameSet")).clear();
        clear(getField(filters, "preferences"));
        for (String shared : new String[]{"blossomBase", "blossomInstance", "originalInstance"}) {
            // Nulling these makes the next start parse the filters again.
            setStaticField(com.lanvivio.soda.effect.filters.FilterManager.class, shared, null);
        }
        clear(SettingConfig.Companion.getPreferences());
        clear(UserAgreement.Companion.getPreferences());
        clear(getStaticField(AppUpdateManager.class, "preferences"));
        // The last App's onTerminate shut the saver's workers down; a new process makes new ones.
        setStaticField(ImageSaver.class, "instance", null);
        // FileProvider keeps the roots it resolved, and each test has other storage folders.
        ((Map<?, ?>) getStaticField(FileProvider.class, "sCache")).clear();

        // PhotoFilterPresenter keeps the photo model it found when its class loaded, so that
        // model stays and only gets the state of a new one.
        PhotoModel photo = getStaticField(App.class, "photoCommon");
        if (photo != null) {
            PhotoModel fresh = new PhotoModel();
            for (Field field : PhotoModel.class.getDeclaredFields()) {
                // Copies every instance field of a new model into the kept object, so holders of
                // the old reference see fresh state.
                if (!Modifier.isStatic(field.getModifiers())) setField(photo, field.getName(), getField(fresh, field.getName()));
            }
        }

        // The old App stays in instance until the new one's onCreate, for threads it started.
        for (Field field : App.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Final fields cannot be set, and instance and photoCommon are handled above.
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("instance")
                    && !field.getName().equals("photoCommon")) {
                setStaticField(App.class, field.getName(), null);
            }
        }
    }

    private static void clear(SharedPreferences preferences) {
        // commit writes before returning, so the next App reads empty preferences.
        preferences.edit().clear().commit();
    }
}
