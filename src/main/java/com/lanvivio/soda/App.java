/*
 * Holds the process-wide state for the app as static fields and sets it up in onCreate: media
 * handling, foreground tracking, GPS location, orientation, update restore, filter data, thumbnail
 * cache and a notification channel. Most getters build their object lazily on first call; the
 * location tracker is the exception and is only made in onCreate. Static helpers reach resources
 * and the context through the stored instance, so they work only after onCreate has set it. The
 * app's move to the foreground or background, reported through the ActivityTracker listener,
 * starts or stops location and orientation updates.
 */
package com.lanvivio.soda;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import com.lanvivio.camera_common.sensor.LifecycleHelper;
import com.lanvivio.camera_common.media.MediaConfig;
import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.model.SettingConfig;
import com.lanvivio.soda.model.UserAgreement;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.dialog.NotificationChannelId;
import com.lanvivio.soda.cache.ImageSaver;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.glide.ThumbnailCache;
import com.lanvivio.soda.location.GpsLocationTracker;
import com.lanvivio.soda.ui.common.OrientationHub;
import com.lanvivio.soda.ui.home.camera.CameraEventListener;
import com.lanvivio.soda.ui.photo.common.PhotoModel;
import com.lanvivio.soda.update.AppUpdateManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
    mailTo = "crash-reports@mail.example",
    mode = ReportingInteractionMode.DIALOG,
    resDialogText = R.string.error_dialog_text,
    resDialogIcon = R.mipmap.ic_app_launcher,
    resDialogTitle = R.string.error_dialog_title,
    resToastText = R.string.app_name
)
public class App extends Application implements ActivityTracker.Listener {
    private static final String TAG = App.class.getSimpleName();

    /**
     * Set as the first step of onCreate; every helper that reads resources or the context goes
     * through it.
     */
    private static App instance;
    /**
     * Caches the version after it has been cut to one character past its last dot, so the package
     * manager is asked only once.
     */
    private static String appVersion;
    private static Handler mainHandler;
    private static GpsLocationTracker locationTracker;
    private static CameraEventListener homeCamera;
    private static PhotoModel photoCommon;
    private static SettingConfig cameraSettings;
    private static UserAgreement userSettings;
    private static OrientationHub orientationHub;
    private static AppUpdateManager appUpdateManager;

    /**
     * Reads the preferences only on the first call and keeps the result; missing keys give false,
     * or 0 for the date. Later edits to the preferences are not re-read here, and onTerminate
     * saves this object back.
     */
    public static SettingConfig getCameraSettings() {
        if (cameraSettings == null) {
            SharedPreferences prefs = SettingConfig.Companion.getPreferences();
            boolean location = prefs.getBoolean("position", false);
            boolean watermark = prefs.getBoolean("watermark_15", false);
            boolean silentCapture = prefs.getBoolean("silentTakePicture", false);
            long lastUpdate = prefs.getLong("lastNoticeCheckDate", 0);
            cameraSettings = new SettingConfig(location, watermark, silentCapture, lastUpdate);
        }

        return cameraSettings;
    }

    /**
     * Same lazy, read-once pattern as getCameraSettings; each of the eight keys defaults to false
     * when absent.
     */
    public static UserAgreement getUserSettings() {
        if (userSettings == null) {
            SharedPreferences prefs = UserAgreement.Companion.getPreferences();
            boolean tos = prefs.getBoolean("tos", false);
            boolean auth = prefs.getBoolean("auth", false);
            boolean gps = prefs.getBoolean("gps", false);
            boolean homeCoach = prefs.getBoolean("home_coach_mark_13", false);
            boolean photoCoach = prefs.getBoolean("photo_coach_mark_13", false);
            boolean helpTranslations = prefs.getBoolean("help_translations", false);
            boolean appReview = prefs.getBoolean("review", false);
            boolean appSpecialThanks = prefs.getBoolean("special_thanks_to", false);
            userSettings = new UserAgreement(tos, auth, gps, homeCoach, photoCoach, helpTranslations, appReview, appSpecialThanks);
        }

        return userSettings;
    }

    public static CameraEventListener getHomeCamera() {
        if (homeCamera == null) {
            homeCamera = new CameraEventListener();
        }
        return homeCamera;
    }

    /**
     * Replaces the shared listener even when one exists; callers that kept the old reference keep
     * using the old object.
     */
    public static void resetHomeCamera() {
        homeCamera = new CameraEventListener();
    }

    public static PhotoModel getPhotoCommon() {
        if (photoCommon == null) {
            photoCommon = new PhotoModel();
        }
        return photoCommon;
    }

    /**
     * Never created lazily; this stays null until onCreate has run initLocationTracker.
     */
    public static GpsLocationTracker getLocationTracker() {
        return locationTracker;
    }

    public static AppUpdateManager getAppUpdateManager() {
        if (appUpdateManager == null) {
            // Built with restore off; the restore happens explicitly in runAppUpdate during
            // onCreate.
            appUpdateManager = AppUpdateManager.builder()
                    .changedAppFolder(false)
                    .build();
        }
        return appUpdateManager;
    }

    /**
     * Throws if called before onCreate has assigned instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Built on the main looper on first use, so posted work runs on the UI thread.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(instance.getMainLooper());
        }
        return mainHandler;
    }

    public static String getAppName() {
        return instance.getString(R.string.app_name);
    }

    public static String getAppFolder() {
        return instance.getString(R.string.app_folder);
    }

    // The version is cut to one character after its last dot; without withPatch that part is dropped too.
    public static String getVersionName(boolean withPatch) {
        if (appVersion != null) {
            // Example: "1.2.34" has its last dot at index 3, so substring(0, 5) gives "1.2.3";
            // without withPatch the last two characters are removed, leaving "1.2".
            int lastPeriod = appVersion.lastIndexOf(".");
            String versionName = appVersion.substring(0, lastPeriod + 2);
            return withPatch ? versionName : versionName.substring(0, versionName.length() - 2);
        }

        try {
            PackageInfo pInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            int lastPeriod = pInfo.versionName.lastIndexOf(".");
            // The cut value is cached, so the recursive call below takes the branch above and cuts
            // it again, which leaves it the same.
            appVersion = pInfo.versionName.substring(0, lastPeriod + 2);
        } catch (PackageManager.NameNotFoundException e) {
            String error = getResourceString(R.string.error_version);
            e.printStackTrace();
            // The error text is returned but not cached, so the next call asks the package manager
            // again.
            return error;
        }

        return getVersionName(withPatch);
    }

    public static String getResourceString(int id) {
        return instance.getString(id);
    }

    public static Integer getInteger(int id) {
        return instance.getResources().getInteger(id);
    }

    public static int getPixelSize(int id) {
        return getAppContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * Needs locationTracker and orientationHub, which onCreate creates; this is driven by the
     * onForeground callback.
     */
    public static void startLifecycle() {
        locationTracker.refresh();
        LifecycleHelper.getInstance(getAppContext()).register(orientationHub);
    }

    /**
     * Undoes startLifecycle: location updates stop and the orientation hub is unregistered from
     * LifecycleHelper.
     */
    public static void stopLifecycle() {
        locationTracker.stopListening();
        LifecycleHelper.getInstance(getAppContext()).unregister();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first, because the init steps below reach the context through getAppContext,
        // including filter asset loading in initThumbnailCache.
        instance = this;

        initCameraCommon();
        // This registers this App for foreground callbacks, which use locationTracker and
        // orientationHub, created in the next two steps.
        initActivityTracker();
        initLocationTracker();
        initOrientationHub();

        // Restore and update run after the trackers exist and before the filter and thumbnail
        // steps.
        runAppUpdate();

        initFilterInfo();
        // The first FilterManager.getBlossom call inside reads every filter asset, so this step
        // pays that cost at startup.
        initThumbnailCache();
        initNotificationChannel();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so crash reporting, when the flag is on, also
        // covers errors raised during onCreate.
        super.attachBaseContext(base);

        if (DebugFlags.acraEnabled) {
            ACRA.init(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Shared media, image-saving and orientation resources are released before the camera
        // settings are written out.
        MediaManager.release();
        ImageSaver.shutdown();
        OrientationHub.destroy();

        cameraSettings.save();
    }

    private void runAppUpdate() {
        // restoreState is called before update; both go through the same lazily built manager.
        getAppUpdateManager().restoreState();
        getAppUpdateManager().update();
    }

    private void initLocationTracker() {
        if (locationTracker == null) {
            // Created with the application as its context; the null check keeps a single tracker.
            locationTracker = new GpsLocationTracker(this);
        }
    }

    private void initOrientationHub() {
        if (orientationHub == null) {
            orientationHub = OrientationHub.getInstance();
        }
    }

    private void initFacebook() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }

        AppEventsLogger.activateApp(this);

        LogUtils.logError(TAG, "initFacebookEventLogger: activate EventLogger ");
    }

    private void initCameraCommon() {
        MediaManager.initialize(this, MediaConfig.builder().setKind(MediaConfig.MediaKind.IMAGE).setEnabled(false));
    }

    private void initFilterInfo() {
        com.lanvivio.soda.model.FilterInfo.getInstance().initialize(getAppContext());
    }

    private void initThumbnailCache() {
        // The map is a HashMap, so the filters reach the cache in hash order, not in
        // FilterList.json order; the index in each pair is dropped.
        Collection<Pair<Integer, Filter>> items = FilterManager.getBlossom().getFilterMap().values();

        List<Filter> filters = new ArrayList<>();
        for (Pair<Integer, Filter> item : items) {
            filters.add(item.second);
        }

        ThumbnailCache.INSTANCE.cacheThumbnails(this, filters);
    }

    private void initActivityTracker() {
        // initialize must run before getInstance, which returns the tracker it creates.
        ActivityTracker.initialize(this);
        ActivityTracker.getInstance().addListener(this);
    }

    private void initNotificationChannel() {
        // Notification channels exist only on Android 8.0 (API 26) and later; older versions skip
        // this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = NotificationChannelId.GENERAL.getChannelId(this);
            final String channelName = getResourceString(R.string.general_notifications);

            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created only when no channel with this id exists, so later launches
            // leave the existing one and any user changes to it untouched.
            if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
                final NotificationChannel channel =
                        new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onForeground() {
        startLifecycle();
    }

    @Override
    public void onBackground() {
        stopLifecycle();
    }
}
