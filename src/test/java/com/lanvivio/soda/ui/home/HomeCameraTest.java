/*
 * Robolectric tests that drive the home camera screen through clicks, touches and accelerometer
 * events, then check the views, the shadowed Camera, the Blossom filter manager and the app-wide
 * camera options. Each test opens the screen through the CameraKit helpers and acts on it. It then
 * lets the main looper run, so that posted work and animations finish before the assertions.
 * Outcomes that settle at an unknown moment are polled with waitFor. The class's own idleFor moves
 * the looper clock forward by a fixed time, for gestures and layout changes that finish within it.
 */
package com.lanvivio.soda.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.PermissionDialog;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.ui.front.FrontActivity;
import com.lanvivio.soda.ui.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import static com.lanvivio.soda.ui.home.CameraKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class HomeCameraTest {

    @Test
    public void opensFromFrontAndPreviewsThroughTheSelectedFilter() {
        HomeActivity home = openCamera();

        assertTrue(home.findViewById(R.id.camera_view).isShown());
        assertEquals(View.VISIBLE, home.findViewById(R.id.camera_coach_mark_wall).getVisibility());
        // The screen opens camera id 0 first; the rotate steps further down expect 1 after turning
        // to the front and 0 again after turning back.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Filter selected = FilterManager.getBlossom().getSelectedFilter().second;
        // The check is by reference on the private chain field, so the preview must hold the very
        // Filter object the manager selected, not a copy of it.
        assertSame(selected, getField(previewFilter(home), "chain"));
        // The camera reports its first frame: the menus come alive.
        waitFor(() -> home.findViewById(R.id.top_menu_sky).isEnabled());
        assertEquals(selected.getNickname(), ((TextView) home.findViewById(R.id.camera_filter_name_e)).getText());
    }

    @Test
    public void refusedPermissionsShowTheDenialDialogThenAskAgain() {
        // Refused here, the camera view stays hidden behind the denial dialog; granted through
        // Hosts.answerPermissions further down, it shows.
        HomeActivity home = openFromFront(false, false);

        assertTrue(PermissionDialog.DENIAL_PERMISSION.isShowing());
        assertFalse(home.findViewById(R.id.camera_view).isShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = nextStarted(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Coming back from that page with result code 0 makes the screen ask again, and answering
        // with both grants then shows the preview.
        shadowOf(home).receiveResult(settings, 0, null);
        Hosts.answerPermissions(home, true, true);
        assertTrue(home.findViewById(R.id.camera_view).isShown());
    }

    @Test
    public void topAndMoreMenusChangeTheCamera() {
        HomeActivity home = openCamera();
        // The more menu has no id of its own, so its container is reached as the parent of the
        // timer button.
        View more = (View) home.findViewById(R.id.more_menu_timer).getParent();
        TextView timer = home.findViewById(R.id.camera_timer);

        assertEquals(View.INVISIBLE, more.getVisibility());
        click(home, R.id.top_menu_more_menu);
        assertEquals(View.VISIBLE, more.getVisibility());

        // Each click moves the timer one place through a cycle of four labels; the fourth lands on
        // OFF, which the options record as the ZERO start position.
        String[] shown = {"3s", "7s", "10s", "OFF"};
        for (String text : shown) {
            click(home, R.id.more_menu_timer);
            assertEquals(text, timer.getText().toString());
        }
        assertEquals(CameraOptions.StartPosition.ZERO, App.getHomeCamera().getTimerMode());

        // On the back camera, flash toggles the Camera parameters between torch and off.
        click(home, R.id.more_menu_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(home).getParameters().getFlashMode());
        click(home, R.id.more_menu_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(home).getParameters().getFlashMode());

        click(home, R.id.more_menu_grid);
        assertEquals(View.VISIBLE, home.findViewById(R.id.camera_grid).getVisibility());
        click(home, R.id.more_menu_grid);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.camera_grid).getVisibility());

        click(home, R.id.top_menu_more_menu);
        assertEquals(View.INVISIBLE, more.getVisibility());

        // Front camera: reopened, no flash; and back again.
        Camera back = camera(home);
        click(home, R.id.top_menu_rotate);
        // Rotating reopens the camera, so the wait needs a new Camera object that differs from the
        // back one and is previewing.
        waitFor(() -> camera(home) != null && camera(home) != back && shadowOf(camera(home)).isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera hides flash with GONE, not INVISIBLE; turning back restores it.
        assertEquals(View.GONE, home.findViewById(R.id.more_menu_flash).getVisibility());
        click(home, R.id.top_menu_rotate);
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0 && shadowOf(camera(home)).isPreviewing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.more_menu_flash).getVisibility());

        // Full -> 3:4 -> 1:1 -> full: the preview takes the ratio's rectangle; for 1:1 a bar
        // covers the top of the 3:4 preview.
        View preview = home.findViewById(R.id.camera_view_container);
        View bar = home.findViewById(R.id.camera_top_hider_container);
        int width = preview.getWidth();
        // Each ratio's expected height, in step with the ratios array: with a width of 360 px, 3:4
        // gives 360 * 4 / 3 = 480. 1:1 keeps that 480-high preview and lets the bar cover its top.
        // Full takes the height read here, before the first click, while the preview is still
        // full.
        int[] heights = {width * 4 / 3, width * 4 / 3, preview.getHeight()};
        CameraOptions.AspectRatio[] ratios = {CameraOptions.AspectRatio.RATIO_3_4,
                CameraOptions.AspectRatio.RATIO_1_1, CameraOptions.AspectRatio.RATIO_FULL};
        for (int i = 0; i < 3; i++) {
            click(home, R.id.top_menu_aspect_ratio);
            // One second lets the resize finish before its size is read; the delta of 1 allows for
            // rounding of the pixel height.
            idleFor(1000);
            assertEquals(ratios[i], App.getHomeCamera().getAspectRatio());
            assertEquals(heights[i], preview.getHeight(), 1);
            // Only at index 1, the 1:1 step, may the bar's bottom edge lie below the top of the
            // screen.
            assertEquals(i == 1, bar.getY() + bar.getHeight() > 0);
        }

        // Sky detection starts on; the sky button turns off both the home camera's filter
        // parameters and the manager's own flag.
        assertTrue((boolean) getField(FilterManager.getBlossom(), "skyDetection"));
        click(home, R.id.top_menu_sky);
        assertFalse(App.getHomeCamera().getFilterParams().isOn());
        assertFalse((boolean) getField(FilterManager.getBlossom(), "skyDetection"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void previewGesturesFocusExposeAndChangeTheFilter() {
        // The fixed 360 by 640 dp screen from the qualifiers keeps the touch coordinates below
        // inside the same areas on every run.
        HomeActivity home = openCamera();
        waitFor(() -> home.findViewById(R.id.top_menu_sky).isEnabled());
        click(home, R.id.camera_coach_mark_wall);
        assertTrue(App.getUserSettings().getHomeCoachMark());
        assertFalse(home.findViewById(R.id.camera_coach_mark_wall).isShown());
        View screen = home.getWindow().getDecorView();

        long down = SystemClock.uptimeMillis();
        // A short tap in the upper preview, released 50 ms after it went down, counts as a focus
        // tap; 400 ms of looper time let the focus request and marker appear.
        touch(screen, MotionEvent.ACTION_DOWN, 160, 150, down, 0);
        touch(screen, MotionEvent.ACTION_UP, 160, 150, down, 50);
        idleFor(400);
        assertTrue(shadowOf(camera(home)).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, home.findViewById(R.id.camera_focus).getVisibility());

        // The tap showed the exposure bar; a touch a quarter down it sets +1.0 (progress 30 of 40).
        SeekBar slider = home.findViewById(R.id.camera_exposure_slider);
        assertTrue(slider.isShown());
        // The slider counts from its bottom, so a touch 26 percent down its height leaves about 30
        // of 40 steps below it, which is the 75 percent checked next.
        float y = slider.getHeight() * 0.26f;
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(75, App.getHomeCamera().getExposurePercent());
        assertEquals("1.0", ((TextView) home.findViewById(R.id.camera_exposure_slider_value)).getText().toString());
        Camera.Parameters parameters = camera(home).getParameters();
        // 75 percent lies 25 points above the midpoint of 50, so compensation is 25 percent of the
        // span; with min -4 and max 4 that is round(25 * 8 / 100) = 2.
        assertEquals(Math.round(25 * (parameters.getMaxExposureCompensation() - parameters.getMinExposureCompensation()) / 100f),
                parameters.getExposureCompensation());
        // Its bottom end lies clear of the open filter list: a touch there on the screen sets -1.9.
        assertTrue(home.findViewById(R.id.camera_filter_menu_container).isShown());
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        // The point is in window coordinates, at the slider's centre line and its last pixel row,
        // and it is sent to the decor view, so it goes through the screen's own touch handling.
        float x = at[0] + slider.getWidth() / 2f, bottom = at[1] + slider.getHeight() - 1;
        touch(screen, MotionEvent.ACTION_DOWN, x, bottom, down, 0);
        touch(screen, MotionEvent.ACTION_UP, x, bottom, down, 20);
        assertEquals("-1.9", ((TextView) home.findViewById(R.id.camera_exposure_slider_value)).getText().toString());

        Object before = previewFilter(home);
        int index = FilterManager.getBlossom().getSelectedFilter().first;
        down = SystemClock.uptimeMillis();
        // A right-to-left swipe across the width, from x 315 to x 5 in 60 ms, moves the selection
        // one place on and gives the preview a new filter object.
        touch(screen, MotionEvent.ACTION_DOWN, 315, 150, down, 0);
        touch(screen, MotionEvent.ACTION_MOVE, 160, 150, down, 30);
        touch(screen, MotionEvent.ACTION_UP, 5, 150, down, 60);
        idleFor(400);
        assertEquals(index + 1, (int) FilterManager.getBlossom().getSelectedFilter().first);
        assertNotSame(before, previewFilter(home));

        // Swipe down: the more menu closes, the torch goes off and the sky comes back on.
        click(home, R.id.top_menu_more_menu);
        click(home, R.id.more_menu_flash);
        click(home, R.id.top_menu_sky);
        down = SystemClock.uptimeMillis();
        // The swipe goes down 320 px in 60 ms at a fixed x.
        touch(screen, MotionEvent.ACTION_DOWN, 160, 140, down, 0);
        touch(screen, MotionEvent.ACTION_MOVE, 160, 300, down, 30);
        touch(screen, MotionEvent.ACTION_UP, 160, 460, down, 60);
        idle();
        assertEquals(View.INVISIBLE, ((View) home.findViewById(R.id.more_menu_timer).getParent()).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(home).getParameters().getFlashMode());
        assertTrue(App.getHomeCamera().getFilterParams().isOn());
    }

    @Test
    public void filterListGalleryAndBackToTheFront() {
        HomeActivity home = openCamera();
        View filters = home.findViewById(R.id.camera_filter_menu_container);

        // The filter list starts open, so the first click closes it (edit mode CLOSE) and the
        // second shows it again.
        click(home, R.id.bottom_menu_filter);
        assertEquals(CameraOptions.EditMode.CLOSE, App.getHomeCamera().getEditMode());
        assertEquals(View.INVISIBLE, filters.getVisibility());
        click(home, R.id.bottom_menu_filter);
        assertEquals(View.VISIBLE, filters.getVisibility());

        click(home, R.id.bottom_menu_gallery);
        Intent gallery = nextStarted(home);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery intent carries the caller's class as a serializable extra under the name of
        // the CALLER_CLASS key.
        assertSame(HomeActivity.class, gallery.getSerializableExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name()));

        // Back both finishes this screen and starts the front screen.
        click(home, R.id.top_menu_back);
        assertTrue(home.isFinishing());
        Intent front = nextStarted(home);
        assertEquals(FrontActivity.class.getName(), front.getComponent().getClassName());
        // The front screen starts a fresh task: the screens under it are cleared.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, front.getFlags() & clear);
    }

    @Test
    public void aSideTurnAfterAFullCircleTurnsTheIconsAQuarter() {
        // The accelerometer must be registered before the screen opens, so that it finds a sensor
        // to listen to.
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        HomeActivity home = openCamera();
        View sky = home.findViewById(R.id.top_menu_sky);

        // Right, bottom, left, upright (a full circle, 360), then left again: 270, not -90.
        float[][] turns = {{9.8f, 0f}, {0f, -9.8f}, {-9.8f, 0f}, {0f, 9.8f}, {-9.8f, 0f}};
        for (float[] turn : turns) {
            // Each pose is sent three times before the clock moves on, and a second of looper time
            // lets the icon rotation finish.
            for (int reading = 0; reading < 3; reading++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                        .setValues(new float[]{turn[0], turn[1], 0f}).build());
            }
            idleFor(1000);
        }
        assertEquals(270f, sky.getRotation(), 0.01f);
    }

    /**
     * Moves the paused main looper forward by ms and runs each task that comes due in that time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
