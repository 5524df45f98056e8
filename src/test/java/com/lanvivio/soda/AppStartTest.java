/*
 * Tests what the App sets up when it starts and while it is in the foreground. It checks the
 * filters and their thumbnails, the first media folder, the location tracker and the notification
 * channel. It checks that saved settings are read back once the App's static caches are cleared.
 * It checks that the GPS and sensor listeners are registered while an activity runs and dropped
 * when it stops. It checks that the orientation hub reports a direction only after steady
 * readings.
 */
package com.lanvivio.soda;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.util.Pair;

import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.media.MediaTypes;
import com.lanvivio.camera_common.sensor.LifecycleHelper;
import com.lanvivio.camera_common.sensor.Orientation;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.glide.ThumbnailCache;
import com.lanvivio.soda.model.SettingConfig;
import com.lanvivio.soda.model.UserAgreement;
import com.lanvivio.soda.ui.common.OrientationHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Robolectric's application here is the app's own App, so its static getters reflect what this
     * test's start-up did.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void onCreateParsesFiltersCachesThumbnailsIndexesMediaAndMakesTheChannel() {
        Collection<Pair<Integer, Filter>> filters = FilterManager.getBlossom().getFilterMap().values();
        assertFalse(filters.isEmpty());
        for (Pair<Integer, Filter> filter : filters) {
            // The nickname is the assertion message, so a failure names the filter whose thumbnail
            // is missing.
            assertNotNull(filter.second.getNickname(), ThumbnailCache.INSTANCE.getThumbnail(filter.second.getNickname()));
        }
        // Start-up has already built the media index: its first folder carries the TOTAL tag.
        assertEquals(MediaTypes.FolderTag.TOTAL, MediaManager.getInstance().getFolders().get(0).getTag());
        assertNotNull(App.getLocationTracker());

        NotificationChannel channel = app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.notification_channel_general));
        assertEquals(app.getString(R.string.general_notifications), channel.getName().toString());
    }

    @Test
    public void settingsSavedAreReadBackOnTheNextStart() {
        SettingConfig settings = App.getCameraSettings();
        // A first start has every flag off and no notice date. By the comparison below, the
        // watermark flag is the second argument and the notice date the last.
        assertEquals(new SettingConfig(false, false, false, 0L), settings);
        settings.setWaterMarkSave(true);
        settings.setLastNoticeCheckDate(42L);
        settings.save();
        App.getUserSettings().setAgreement(UserAgreement.AgreeType.Review, true);

        // Nulling the cached objects makes the getters load them again from the saved preferences,
        // as a new start would; the preferences themselves are kept.
        setStaticField(App.class, "cameraSettings", null);
        setStaticField(App.class, "userSettings", null);
        assertEquals(new SettingConfig(false, true, false, 42L), App.getCameraSettings());
        assertTrue(App.getUserSettings().getReview());
        // Only the agreement that was set reads true; the others stay false.
        assertFalse(App.getUserSettings().getHelpTranslations());
    }

    @Test
    public void foregroundListensToGpsAndOrientationUntilBackground() {
        // The permissions and the position setting are in place before the activity starts, which
        // is when the tracker is expected to be listening.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        App.getCameraSettings().setPositionInfoSave(true);
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        // The accelerometer is added so that there is a sensor to register for and to send
        // readings from.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        List<Orientation> seen = new ArrayList<>();
        OrientationHub.getInstance().addListener((orientation, degrees, locked) -> seen.add(orientation), 1);

        // setup drives the activity through to resumed, so the app is in the foreground from here
        // on.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        LocationManager location = app.getSystemService(LocationManager.class);
        assertTrue(shadowOf(location).getLocationUpdateListeners().contains(App.getLocationTracker()));
        assertTrue(sensors.hasListener(LifecycleHelper.getInstance(app)));

        // Left side up, three readings in a row: the hub settles on LEFT.
        for (int i = 0; i < 3; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                    .setValues(new float[]{-9.8f, 0f, 0f}).build());
        }
        assertEquals(Orientation.LEFT, seen.get(seen.size() - 1));

        // Pausing and stopping the only activity sends the app to the background. Both the
        // location tracker and the sensor helper must then be unregistered.
        activity.pause().stop();
        assertFalse(shadowOf(location).getLocationUpdateListeners().contains(App.getLocationTracker()));
        assertFalse(sensors.hasListener(LifecycleHelper.getInstance(app)));
    }

    @Test
    public void flatOrWaveringReadingsDoNotTurnTheScreen() {
        List<Orientation> seen = new ArrayList<>();
        OrientationHub hub = OrientationHub.getInstance();
        hub.addListener((orientation, degrees, locked) -> seen.add(orientation), 1);
        // A flat reading with -1 degrees comes first and must not turn the screen.
        hub.onOrientationChanged(Orientation.LANDING, -1f);
        hub.onOrientationChanged(Orientation.RIGHT, 270f);
        hub.onOrientationChanged(Orientation.RIGHT, 270f);
        hub.onOrientationChanged(Orientation.TOP, 0f);
        hub.onOrientationChanged(Orientation.RIGHT, 270f);
        hub.onOrientationChanged(Orientation.RIGHT, 270f);
        // Two RIGHT readings, then TOP, then two more RIGHT have added no entry. The TOP breaks
        // the run, so RIGHT never had more than two readings in a row.
        assertEquals(1, seen.size());
        // A third RIGHT in a row is what reports it, matching the three readings the sensor test
        // sends.
        hub.onOrientationChanged(Orientation.RIGHT, 270f);
        assertEquals(Orientation.RIGHT, seen.get(1));
    }
}
