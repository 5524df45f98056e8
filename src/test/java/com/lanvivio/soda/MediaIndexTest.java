/*
 * Tests the media index that MediaManager keeps over Robolectric's media store. Pictures written
 * under the public Pictures folder and handed to cacheIfPresent are listed by folder and newest
 * first, and listeners hear of the change. An empty store, an unknown bucket, a missing file or an
 * unindexed file each give a tagged placeholder. Nothing beyond the empty total is listed until
 * storage permission is granted. A load cancelled mid-row still closes its cursor. File
 * modification times set the order, and HeldRead parks a reader thread inside a row so the cancel
 * lands at a known point.
 */
package com.lanvivio.soda;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanvivio.camera_common.listener.BucketChangeListener;
import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.camera_common.media.MediaFolder;
import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.media.MediaTypes;
import com.lanvivio.soda.stubs.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import io.reactivex.subscribers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaIndexTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Each subfolder written under this folder is read back below as a folder name.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    @Test
    public void savedPicturesAreListedByFolderAndDateAndTheListenersHearOfThem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> heard = new ArrayList<>();
        // The listener is added before any save, so onRegistered comes first in the list.
        MediaManager.getInstance().addListener(new BucketChangeListener() {
            @Override
            public void onRegistered() {
                heard.add("registered");
            }

            @Override
            public void onBucketChanged(boolean fromSelf) {
                heard.add("changed " + fromSelf);
            }
        });

        String older = save("Soda", "a.jpg", 1000);
        String beach = save("beach", "b.jpg", 2000);
        String newest = save("Soda", "c.jpg", 3000);
        // Waits for the registration and the first change report; saves made through
        // cacheIfPresent report fromSelf as true.
        waitFor(() -> heard.size() > 1);
        assertEquals("registered", heard.get(0));
        assertEquals("changed true", heard.get(1));

        List<MediaFolder> folders = MediaManager.getInstance().getFolders();
        // The TOTAL folder counts all three files and has the newest as its cover. The named
        // folders follow, beach before Soda, even though Soda holds the newest file.
        assertEquals(3, folders.size());
        assertEquals(MediaTypes.FolderTag.TOTAL, folders.get(0).getTag());
        assertEquals(3, folders.get(0).getContentCount());
        assertEquals(newest, folders.get(0).getFirstImagePath());
        assertEquals("beach", folders.get(1).getFolderName());
        assertEquals("Soda", folders.get(2).getFolderName());
        assertEquals(2, folders.get(2).getContentCount());

        // Contents come newest first by modification time, 3000, 2000 then 1000 seconds: across
        // folders for the total bucket, and within Soda for its own id.
        assertEquals(List.of(newest, beach, older), paths(MediaManager.getInstance().getContentsAsList("self.bucket.total")));
        assertEquals(List.of(newest, older), paths(MediaManager.getInstance().getContentsAsList(folders.get(2).getBucketId())));

        // Looked up by path, the content carries the id of the folder it was saved in.
        MediaContent found = MediaManager.getInstance().getContent(beach);
        assertEquals(MediaTypes.ContentTag.IMAGE, found.getTag());
        assertEquals(folders.get(1).getBucketId(), found.getBucketId());
    }

    @Test
    public void anEmptyStoreOrAMissingFileGivesEmptyAnswers() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With no pictures the TOTAL folder still exists, with a count of zero.
        List<MediaFolder> folders = MediaManager.getInstance().getFolders();
        assertEquals(1, folders.size());
        assertEquals(0, folders.get(0).getContentCount());
        assertTrue(MediaManager.getInstance().getContentsAsList("self.bucket.total").isEmpty());
        // An unknown bucket id gives a folder tagged ERROR rather than null.
        assertEquals(MediaTypes.FolderTag.ERROR, MediaManager.getInstance().getFolder("no.such.bucket").getTag());

        File missing = new File(pictures, "Soda/missing.jpg");
        // The file was never written, so the lookup gives an ERROR content.
        assertEquals(MediaTypes.ContentTag.ERROR, MediaManager.getInstance().getContent(missing.getPath()).getTag());
        // On disk but not yet in the store: known by its path only.
        String unindexed = write("Soda", "new.jpg", 1000);
        MediaContent ghost = MediaManager.getInstance().getContent(unindexed);
        assertEquals(MediaTypes.ContentTag.GHOST, ghost.getTag());
        assertEquals(unindexed, ghost.getPath());
    }

    @Test
    public void withoutStoragePermissionOnlyTheEmptyTotalShowsUntilItIsGranted() throws Exception {
        ContentValues row = new ContentValues();
        // The row goes straight into the store rather than through cacheIfPresent.
        row.put(MediaStore.MediaColumns.DATA, write("beach", "b.jpg", 2000));
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Without READ_EXTERNAL_STORAGE only the empty TOTAL folder is listed.
        assertEquals(1, MediaManager.getInstance().getFolders().size());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once permission is granted, the same call lists the total and beach, and the total
        // counts the one row.
        List<MediaFolder> folders = MediaManager.getInstance().getFolders();
        assertEquals(2, folders.size());
        assertEquals(1, folders.get(0).getContentCount());
    }

    @Test
    public void aPictureSavedIntoAListedFolderBecomesItsCover() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, write("beach", "a.jpg", 1000));
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        assertEquals(2, MediaManager.getInstance().getFolders().size());

        // The newer file becomes the cover of both the TOTAL folder at index 0 and beach at index
        // 1.
        String newest = save("beach", "b.jpg", 2000);
        List<MediaFolder> folders = MediaManager.getInstance().getFolders();
        assertEquals(newest, folders.get(0).getFirstImagePath());
        assertEquals(newest, folders.get(1).getFirstImagePath());
    }

    /**
     * The media store, where the first row that the test's reader thread reads waits until the
     * test has cancelled the load.
     */
    public static class HeldRead extends MediaStoreStandIn {
        /**
         * Only reads on this thread are held, so queries from the main thread pass straight
         * through.
         */
        static Thread reader;
        /**
         * The first cursor that was held, checked for closing at the end.
         */
        static Cursor held;
        /**
         * reading opens once the reader is parked inside getString; cancelled opens once the test
         * has cancelled the load.
         */
        static final CountDownLatch reading = new CountDownLatch(1), cancelled = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder)) {
                @Override
                public String getString(int column) {
                    // Only the first getString on the reader thread waits; later reads, and reads
                    // on other threads, go through at once.
                    if (Thread.currentThread() == reader && held == null) {
                        held = this;
                        reading.countDown();
                        try {
                            cancelled.await();
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    return super.getString(column);
                }
            };
        }
    }

    /**
     * The gallery cancels its load from the main thread whenever it starts another: the row being
     * read then is read to its end, and the cursor closes after it.
     */
    @Test
    public void aLoadCancelledWhileItReadsARowClosesItsCursorAfterThatRead() throws Exception {
        // Puts HeldRead in place of the media store before any query in this test.
        Robolectric.setupContentProvider(HeldRead.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, write("beach", "a.jpg", 1000));
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // This getFolders runs on the main thread while reader is still null, so HeldRead does not
        // hold it.
        assertEquals(2, MediaManager.getInstance().getFolders().size());

        TestSubscriber<MediaContent> load = new TestSubscriber<>();
        // Subscribing on the reader thread makes the load's row reads happen there, so its first
        // getString parks.
        HeldRead.reader = new Thread(() -> MediaManager.getInstance().loadContents("self.bucket.total").subscribe(load));
        HeldRead.reader.start();
        // The order matters: the cancel must come while the reader is parked inside a row, and
        // only then is the row let finish.
        HeldRead.reading.await();
        load.cancel();
        HeldRead.cancelled.countDown();
        HeldRead.reader.join();
        // The row already being read is still delivered after the cancel: one value and no error.
        load.assertNoErrors().assertValueCount(1);
        // The parked cursor is closed once that read has ended.
        assertTrue(HeldRead.held.isClosed());
    }

    /**
     * As the app's own save does: the file is written, then handed to the media index.
     */
    private String save(String folder, String name, long modifiedSeconds) throws IOException {
        String path = write(folder, name, modifiedSeconds);
        // Each save must be accepted by cacheIfPresent, or the test fails here.
        assertTrue(MediaManager.getInstance().cacheIfPresent(path));
        return path;
    }

    private String write(String folder, String name, long modifiedSeconds) throws IOException {
        File file = new File(pictures, folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are arbitrary; the tests find and order the files by path and time.
            out.write(new byte[]{1, 2, 3});
        }
        // setLastModified takes milliseconds, so 1000 seconds becomes 1,000,000 ms.
        file.setLastModified(modifiedSeconds * 1000);
        return file.getPath();
    }

    private static List<String> paths(List<MediaContent> contents) {
        List<String> paths = new ArrayList<>();
        for (MediaContent content : contents) paths.add(content.getPath());
        return paths;
    }

    /**
     * The index hears of changes on its own thread after a short pause, then tells the listeners
     * on the main thread.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds. Each round lets the index's thread work,
        // then runs the main looper so listener calls queued there are delivered.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a timeout fails here rather than in a later assertion.
        assertTrue(done.getAsBoolean());
    }
}
