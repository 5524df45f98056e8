/*
 * Robolectric tests of PicnicFolderMigrator, which moves Pictures/Picnic into the app's folder
 * under Pictures and points its media store rows at the new paths. Before each test the test waits
 * until the state stored on start shows the folder change as done. Each test then builds an
 * AppUpdateManager with changedAppFolder false, runs the migrator once and checks the files, the
 * media store rows and the flag. The flag stays false whenever the move is left for the next
 * start.
 */
package com.lanvivio.soda.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanvivio.soda.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FolderMigrationTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    private final File oldFolder = new File(pictures, "Picnic");

    /**
     * The run App.onCreate starts finds no old folder and stores that it is done.
     */
    @Before
    public void waitForTheStartUpRun() throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about 5 s, for that run to finish.
        for (int i = 0; i < 100 && !stored(); i++) Thread.sleep(50);
        assertTrue(stored());
    }

    @Test
    public void theOldFolderMovesToTheAppFolderWithItsMediaStoreRowsOnce() throws Exception {
        File picture = new File(oldFolder, "a.jpg");
        oldFolder.mkdirs();
        assertTrue(picture.createNewFile());
        index(picture);

        // changedAppFolder(false) marks the move as not done yet, so the migrator goes ahead.
        AppUpdateManager manager = AppUpdateManager.builder().changedAppFolder(false).build();
        PicnicFolderMigrator.create(manager).run();

        File moved = new File(pictures, App.getAppFolder() + "/a.jpg");
        assertTrue(moved.exists());
        assertFalse(oldFolder.exists());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Only one row was inserted, so the first row must now hold the moved path.
            assertEquals(moved.getPath(), cursor.getString(0));
        }
        assertTrue(manager.isChangedAppFolder());
    }

    @Test
    public void aFolderListedButMissingOnDiskIsRetriedOnTheNextStart() throws Exception {
        // The media store has a row, but no file or folder exists on disk.
        index(new File(oldFolder, "gone.jpg"));

        AppUpdateManager manager = AppUpdateManager.builder().changedAppFolder(false).build();
        PicnicFolderMigrator.create(manager).run();

        assertFalse(manager.isChangedAppFolder());
        // The app folder is not created when there is nothing to move.
        assertFalse(new File(pictures, App.getAppFolder()).exists());
    }

    @Test
    public void anAppFolderAlreadyHoldingPicturesLeavesTheMoveForTheNextStart() throws Exception {
        File picture = new File(oldFolder, "a.jpg");
        oldFolder.mkdirs();
        assertTrue(picture.createNewFile());
        index(picture);
        File appFolder = new File(pictures, App.getAppFolder());
        appFolder.mkdirs();
        // With b.jpg already in the app folder, a.jpg must stay where it was.
        assertTrue(new File(appFolder, "b.jpg").createNewFile());

        AppUpdateManager manager = AppUpdateManager.builder().changedAppFolder(false).build();
        PicnicFolderMigrator.create(manager).run();

        assertTrue(picture.exists());
        assertFalse(manager.isChangedAppFolder());
    }

    private void index(File picture) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * What the next start reads back.
     */
    private static boolean stored() {
        // A fresh manager restores the stored state, as the next start would.
        AppUpdateManager next = AppUpdateManager.builder().build();
        next.restoreState();
        return next.isChangedAppFolder();
    }
}
