/*
 * Takes pictures through the camera screen opened by CameraKit and checks the saved files in
 * Pictures/Soda. It covers the name pattern, orientation from the sensor and accelerometer, the
 * watermark area, GPS EXIF under the location setting, volume-key and timer shutters, a failed
 * save's toast, and a direct ImageSaver call with no listener. shoot() presses the shutter and
 * waits until the folder holds the given count and the shutter is enabled again, so each test
 * passes 1, then 2, in order. One test installs a TestScheduler as the Rx computation scheduler,
 * and resetRx removes it after every test.
 */
package com.lanvivio.soda.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;
import android.support.media.ExifInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.cache.ImageSaver;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.ui.front.FrontActivity;
import com.lanvivio.soda.ui.setting.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.lanvivio.soda.ui.home.CameraKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @After
    public void resetRx() {
        // RxJavaPlugins hooks are static, so a replaced scheduler would otherwise carry over into
        // later tests.
        RxJavaPlugins.reset();
    }

    /**
     * Pictures/app_folder in this test's external storage.
     */
    private static File folder() {
        // Shots are looked for here; the counts in the tests assume it starts empty.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Soda");
    }

    @Test
    public void shotIsSavedUprightToTheAppFolderWithWatermarkOnlyWhenSet() throws Exception {
        HomeActivity home = openCamera();
        // The picture size the open camera is set to, read before shooting.
        Camera.Size size = camera(home).getParameters().getPictureSize();

        File plain = shoot(home, 1);
        // Names are Soda_, eight digits, an underscore, nine digits and .jpg.
        assertTrue(plain.getName().matches("Soda_\\d{8}_\\d{9}\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(plain.getPath());
        // The back camera's sensor lies at 90 degrees: the landscape picture is saved upright.
        assertEquals(size.height, picture.getWidth());
        assertEquals(size.width, picture.getHeight());
        // With no location enabled, the saved file has no GPS tags.
        assertNull(new ExifInterface(plain.getPath()).getLatLong());
        // Exactly one media-store row points at the saved path.
        try (Cursor row = home.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{plain.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }

        // Turning watermark saving on changes the next shot only.
        App.getCameraSettings().setWaterMarkSave(true);
        Bitmap marked = BitmapFactory.decodeFile(shoot(home, 2).getPath());
        // The watermark is a sixth of the picture's width, a quarter of its width from the right
        // edge and half its height from the bottom; nothing else changes.
        Bitmap mark = BitmapFactory.decodeStream(home.getAssets().open("watermark.png"));
        // Worked example: a 1080×1920 picture and a 400×100 mark give width 180, height 45, left
        // 1080 - 225 = 855 and top 1920 - 67 = 1853.
        int width = picture.getWidth() / 6;
        int height = width * mark.getHeight() / mark.getWidth();
        int left = picture.getWidth() - width * 5 / 4;
        int top = picture.getHeight() - height * 3 / 2;
        // Inside the mark's rectangle the mean channel difference is above 2; the top half matches
        // to within 0.01.
        assertTrue(difference(picture, marked, left, top, left + width, top + height) > 2);
        assertEquals(0, difference(picture, marked, 0, 0, picture.getWidth(), picture.getHeight() / 2), 0.01);
    }

    @Test
    public void turnedPhoneSavesTheShotTurned() {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        // The accelerometer is added before the screen opens so that the screen can register for
        // it.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        HomeActivity home = openCamera();
        Camera.Size size = camera(home).getParameters().getPictureSize();

        // Turned a quarter, either way: three readings in a row settle the side that is up.
        float[] sides = {9.8f, -9.8f};
        for (int i = 0; i < sides.length; i++) {
            for (int reading = 0; reading < 3; reading++) {
                // A reading of ±9.8 on x puts gravity along the phone's side; three equal readings
                // are sent for each side before shooting.
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                        .setValues(new float[]{sides[i], 0f, 0f}).build());
            }
            Bitmap picture = BitmapFactory.decodeFile(shoot(home, i + 1).getPath());
            // Turned, the picture keeps the sensor's landscape size, unlike the upright shot,
            // which swaps width and height.
            assertEquals(size.width, picture.getWidth());
            assertEquals(size.height, picture.getHeight());
        }
    }

    @Test
    public void squareShotCarriesGpsOnlyWhenLocationIsTurnedOnInSettings() throws Exception {
        // Location permissions are granted and GPS enabled before any screen opens.
        grantOnly(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Hosts.install();
        Activity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        front.findViewById(R.id.setting).performClick();
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, nextStarted(front)).setup();
        // This settings button is expected to turn position saving on; the GPS assertions below
        // depend on it.
        click(settings.get(), R.id.setting_center_position_save_btn);
        settings.pause().stop().destroy();

        HomeActivity home = openCamera();
        // CameraKit resets the ratio to full, and two taps reach the square ratio checked below;
        // the preview then restarts, so the test waits for it.
        click(home, R.id.top_menu_aspect_ratio);
        click(home, R.id.top_menu_aspect_ratio);
        waitFor(() -> camera(home) != null && shadowOf(camera(home)).isPreviewing());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        // The simulated fix at 37.5, 127.0 is what the EXIF tags must carry.
        shadowOf(locations).simulateLocation(here);

        File square = shoot(home, 1);
        Bitmap picture = BitmapFactory.decodeFile(square.getPath());
        assertEquals(picture.getWidth(), picture.getHeight());
        double[] latLong = new ExifInterface(square.getPath()).getLatLong();
        assertEquals(37.5, latLong[0], 0.001);
        assertEquals(127.0, latLong[1], 0.001);

        App.getCameraSettings().setPositionInfoSave(false);
        // With position saving off, the second shot has no GPS tags.
        assertNull(new ExifInterface(shoot(home, 2).getPath()).getLatLong());
    }

    @Test
    public void aVolumeKeyHeldThenReleasedTakesOnePicture() {
        HomeActivity home = openCamera();
        View shutter = home.findViewById(R.id.bottom_menu_shutter);
        // Key events go to the view that holds focus in the camera screen's window.
        View screen = home.findViewById(R.id.camera_view).getRootView().findFocus();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Holding the key down saves one picture; the test waits until the shutter is enabled
        // again before releasing.
        waitFor(() -> folder().exists() && folder().list().length == 1 && shutter.isEnabled());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor(shutter::isEnabled);
        // Releasing the key adds no second picture.
        assertEquals(1, folder().list().length);
    }

    @Test
    public void timerCountsDownAndBackCancelsTheShot() {
        TestScheduler clock = new TestScheduler();
        // Countdown ticks run on the computation scheduler, so the test advances time by hand.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        HomeActivity home = openCamera();
        click(home, R.id.top_menu_more_menu);
        click(home, R.id.more_menu_timer);
        TextView countdown = home.findViewById(R.id.camera_timer);

        click(home, R.id.bottom_menu_shutter);
        // triggerActions runs the tasks due at time 0, which shows "3"; one second later the text
        // shows "2".
        clock.triggerActions();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_menu_timer_container).getVisibility());
        assertEquals("3", countdown.getText().toString());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        assertEquals("2", countdown.getText().toString());

        View screen = home.findViewById(R.id.camera_view).getRootView().findFocus();
        // Back during the countdown cancels it: 5 more seconds pass without a shot, and the screen
        // stays open with its main menu and an enabled shutter.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle();
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_menu_main_container).getVisibility());
        assertTrue(home.findViewById(R.id.bottom_menu_shutter).isEnabled());
        assertTrue(shadowOf(camera(home)).isPreviewing());
        assertFalse(folder().exists() && folder().list().length > 0);

        // A volume key is a shutter too.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        // Three seconds cover the countdown; the save itself runs in the background, so real
        // waiting follows.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        waitFor(() -> folder().exists() && folder().list().length == 1);
    }

    @Test
    public void failedSaveShowsTheError() throws Exception {
        HomeActivity home = openCamera();
        folder().getParentFile().mkdirs();
        // A plain file at the folder's path makes the save fail.
        assertTrue(folder().createNewFile());

        click(home, R.id.bottom_menu_shutter);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.error_photo_save), ShadowToast.getTextOfLatestToast());
        // After the failure the shutter is enabled again.
        waitFor(() -> home.findViewById(R.id.bottom_menu_shutter).isEnabled());
    }

    /**
     * Presses the shutter and waits for the count-th picture to be saved and the camera to be
     * ready again; returns that picture.
     */
    private static File shoot(HomeActivity home, int count) {
        click(home, R.id.bottom_menu_shutter);
        // Waits for both the file count and the shutter, so that the next shot starts only when
        // the camera is ready.
        waitFor(() -> folder().exists() && folder().list().length == count
                && home.findViewById(R.id.bottom_menu_shutter).isEnabled());
        File newest = null;
        // Keeps the file whose name compares greatest.
        for (File file : folder().listFiles()) {
            if (newest == null || file.getName().compareTo(newest.getName()) > 0) newest = file;
        }
        return newest;
    }

    /**
     * Mean absolute difference of the two pictures' channels over the rectangle.
     */
    private static double difference(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        long sum = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                // Shifts 0, 8 and 16 read the three colour bytes; alpha at shift 24 is skipped.
                for (int shift = 0; shift < 24; shift += 8) {
                    sum += Math.abs((p >> shift & 0xff) - (q >> shift & 0xff));
                }
            }
        }
        // Divides by 3 channels times the area: in a 2×1 rectangle, one channel off by 30 gives 30
        // / 6 = 5. An empty rectangle gives 0 / 0, which is NaN.
        return sum / (3.0 * (right - left) * (bottom - top));
    }

    /**
     * A save asked with no listener, as the saver allows, is still written and indexed.
     */
    @Test
    public void aSaveWithoutListenerIsStillWrittenAndIndexed() {
        // Storage is granted directly, since no screen is opened here.
        grantOnly(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Size size = new Size(160, 120);
        folder().mkdirs();
        File shot = new File(folder(), "shot.jpg");

        // The last argument, the listener, is null.
        ImageSaver.getInstance().saveBytes(jpeg.toByteArray(), size, size, 0, 0, false, shot, null);
        // Polls the media store until one row has the shot's path.
        waitFor(() -> {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.MediaColumns.DATA + "=?", new String[]{shot.getPath()}, null)) {
                return row.getCount() == 1;
            }
        });
        // The written file decodes at the 160-pixel width it was given.
        assertEquals(160, BitmapFactory.decodeFile(shot.getPath()).getWidth());
    }
}
