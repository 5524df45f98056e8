// The stand-ins for the hosts the app runs on, for tests and the start command (API below); the JPEG codec, camera, GL, surfaces and MediaStore stand-ins are Robolectric shadows listed in src/test/resources/robolectric.properties and are always on.
package com.lanvivio.soda.stubs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;

/**
 * API (static, on the test's main thread):
 * <ul>
 * <li>{@code Hosts.install()}: before starting activities: the notice server on localhost:18089,
 * holding no notices; a media player that plays whatever it is given (the front screen's video);
 * the native graphics' first pixel copy through a buffer, made here on the main thread.</li>
 * <li>{@code Hosts.answerPermissions(activity, grant, askAgain)}: answers the permission request
 * the activity has pending, as the system dialog would: grants or denies every permission asked
 * for; askAgain is what shouldShowRequestPermissionRationale then says of a denied one (false:
 * "don't ask again").</li>
 * <li>{@code NoticeServer.add(language, title, body, date)}, {@code clear()}, {@code stop()}.</li>
 * <li>System property {@code soda.camera.image} ({@link CameraStandIn#IMAGE_PROPERTY}): the image
 * file the camera sees.</li>
 * <li>Always there, with nothing to call: the MediaStore ({@link MediaStoreStandIn}, empty at each
 * test's start), the phone's two cameras (0: back, sensor at 90 degrees; 1: front, at 270), the
 * JPEG codec, GL and EGL, and surfaces for GLSurfaceViews.</li>
 * </ul>
 */
public final class Hosts {

    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String EXTRA_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private Hosts() {
    }

    public static void install() {
        // Native graphics set up their buffer classes on the first copy's thread; on a decode thread that aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        NoticeServer.clear();
        try {
            NoticeServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("The notice server could not start", e);
        }
    }

    public static void answerPermissions(Activity activity, boolean grant, boolean askAgain) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult request;
        do {
            request = shadow.getNextStartedActivityForResult();
            if (request == null) {
                throw new IllegalStateException("No permission request is pending");
            }
        } while (!ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));

        String[] names = request.intent.getStringArrayExtra(EXTRA_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (grant) {
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
                results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names[i]);
                results[i] = PackageManager.PERMISSION_DENIED;
                Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], askAgain);
            }
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_NAMES, names).putExtra(EXTRA_RESULTS, results));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
