package com.lanvivio.soda.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lanvivio.camera_common.camera1.view.CameraViewEx;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.PermissionDialog;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.settings.ViewSettings;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.ui.front.FrontActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

/**
 * Opens the camera screen as the user does and reads what the camera and its preview do.
 */
final class CameraKit {

    private CameraKit() {
    }

    /**
     * Front screen, camera button, then the camera screen; permissions are answered as asked.
     */
    static HomeActivity openFromFront(boolean grant, boolean askAgain) {
        Hosts.install();
        // A permission request left unanswered by an earlier test's app would block this one.
        setField(PermissionGroup.ESSENTIAL, "disposable", null);
        PermissionDialog.DialogHelper.dismissAll();
        // The camera settings object outlives each test's app: start from the defaults.
        ViewSettings.INSTANCE.setAspectRatio(CameraOptions.AspectRatio.RATIO_FULL);
        ViewSettings.INSTANCE.setFilterListState(CameraOptions.EditMode.OPEN);
        Activity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        front.findViewById(R.id.camera).performClick();
        // The click starts the camera screen, possibly behind permission requests; those are
        // skipped.
        Intent intent = nextStarted(front);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records a started activity without launching it, so the screen is built from
        // the captured intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Window focus is handed over by hand, before the permissions are answered.
        home.onWindowFocusChanged(true);
        Hosts.answerPermissions(home, grant, askAgain);
        return home;
    }

    static HomeActivity openCamera() {
        HomeActivity home = openFromFront(true, true);
        // camera() is null until the device opens, so it is checked before its shadow is asked.
        waitFor(() -> camera(home) != null && shadowOf(camera(home)).isPreviewing());
        return home;
    }

    /**
     * The camera the preview holds open, or null.
     */
    static Camera camera(HomeActivity home) {
        // Read by reflection: renaming listener, cameraDevice or camera in the view breaks every
        // test here.
        Object preview = getField(getField(home.findViewById(R.id.camera_view), "listener"), "cameraDevice");
        return getField(preview, "camera");
    }

    /**
     * The filter the preview renders the camera through (null: Original, no filter).
     */
    static Object previewFilter(HomeActivity home) {
        CameraViewEx view = home.findViewById(R.id.camera_view);
        return getField(getField(view, "renderer"), "filter");
    }

    /**
     * The next activity started, past the system's permission requests.
     */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        // Drains permission requests; null once nothing else was started.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper.
        idle();
    }

    /**
     * A touch event at (x, y), at ms after downTime.
     */
    static void touch(View view, int action, float x, float y, long downTime, long ms) {
        // Event time is downTime plus ms, so gesture code reads the gap as the touch's duration; x
        // and y are in the view's coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + ms, action, x, y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for up to 10 s of background work (GL
     * thread, camera, saver).
     */
    static void waitFor(Supplier<Boolean> condition) {
        // Wall clock, not the looper clock: the background threads run in real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advancing the looper fires delayed posts; the sleep gives the other threads real
            // time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void grantOnly(String... permissions) {
        // Granted directly, with no dialog asking the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
