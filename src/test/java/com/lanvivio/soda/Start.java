package com.lanvivio.soda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.stubs.TextureViewStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts the app as its host does: the notice server and the MediaStore stand-in are there,
 * and the manifest's MAIN/LAUNCHER activity starts with the real App. It prints which screen
 * shows and saves it to front.png in the build folder.
 * Run: mvn -B -q test -Dtest=Start (not a test: surefire runs it only when named)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TextureViewStandIn.class)
public class Start {

    @Test
    public void start() throws Exception {
        Hosts.install();

        // Limits the launcher lookup to this app's own package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The activity receives the explicit intent it would get from a launcher.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup creates, starts, resumes and shows the activity, so the decor view has its size.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // The main thread runs on for a moment, as on a device, so the notice server's answer
        // reaches the settings button.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the launcher activity has already finished, the print says so.
        System.out.println("Showing: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));

        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The build folder is the one that holds the app's resources.
        Properties config = new Properties();
        try (InputStream in = Start.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // front.png goes next to the resource apk named in the test config.
        File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "front.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
