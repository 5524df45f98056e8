package com.lanvivio.soda.ui.photo;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.camera_common.media.MediaFolder;
import com.lanvivio.camera_common.media.MediaManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Photos in the media store, waits for the app's background work, touches, and what the window
 * system does for a TextureView: hand it its surface once it is laid out.
 */
final class PhotoTestKit {

    private PhotoTestKit() {
    }

    /**
     * Writes count JPEGs of different colours into DCIM/folder, registers them in the media store
     * and returns the folder's contents as the app lists them.
     */
    static List<MediaContent> addPhotos(String folder, int count) throws IOException {
        // One external storage as on a phone: the public folders lie inside it, under the
        // FileProvider's external-path root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        // Colours cycle by i % 4, so a fifth photo would repeat the first one's colour.
        int[] colors = {0xffd04040, 0xff40a040, 0xff4060d0, 0xffe0c020};
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            // Each photo is 300 × 400 and saved as JPEG at quality 90.
            Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i % colors.length]);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            // Only the DATA path is set. The store row is found by that path.
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The app's media lists catch up after the inserts, so this polls until the folder is
        // listed.
        return waitFor(() -> {
            for (MediaFolder f : MediaManager.getInstance().getFolders()) {
                if (folder.equals(f.getFolderName())) {
                    List<MediaContent> contents = MediaManager.getInstance().getContentsAsList(f.getBucketId());
                    // Returns null and retries until exactly count items are listed. More than
                    // count never matches, so the wait times out.
                    return contents.size() == count ? contents : null;
                }
            }
            return null;
        });
    }

    /**
     * Runs the main looper until the value is there (not null, not false), for up to 20 s of
     * background work.
     */
    static <T> T waitFor(Supplier<T> value) {
        // 20 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Each round advances the main looper's clock by 20 ms, then sleeps 10 ms of real time
            // so background threads can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = value.get();
            // null and Boolean.FALSE mean not yet. Any other value, including Boolean.TRUE, ends
            // the wait and is returned.
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idleFor(long millis) {
        // Runs tasks due on the main looper within the fake clock's advance, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * What the compositor does once a TextureView is laid out.
     */
    static void showSurface(TextureView view) {
        // Calls the listener directly with the laid-out size. If no listener is set yet, this
        // throws a NullPointerException.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false),
                view.getWidth(), view.getHeight());
    }

    /**
     * Another app that takes shared images, as the chooser would list it.
     */
    static void addShareTarget() {
        // A component of another package, which becomes a target only once the filter below is
        // added.
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.SendActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit starts match only filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /**
     * A finger down at (x0, y0), moved in steps to (x1, y1) over the given time, and up.
     */
    static void drag(View view, float x0, float y0, float x1, float y1, long millis) {
        long start = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves, each a tenth of the distance and time. For example, a 400 ms drag across 80%
        // of the width moves 8% every 40 ms.
        for (int i = 1; i <= 10; i++) {
            // Every event shares the down time 1000, so the whole drag reads as one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis * i / 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static void tap(View view, long at, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 40 ms after down: a short tap, well under the long-press timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, x, y, 0));
    }
}
