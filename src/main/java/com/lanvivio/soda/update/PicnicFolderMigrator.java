/*
 * Runs on its own thread to move pictures from Pictures/Picnic to the app's current folder, points
 * the matching MediaStore rows at the new paths, and then reports through a MigrationCallback. Use
 * create so the callback is set before start; the callback runs on this thread.
 */
package com.lanvivio.soda.update;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanvivio.soda.App;
import com.lanvivio.soda.model.UserAgreement;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.repository.MediaStoreRepository;

import java.io.File;
import java.io.IOException;

public final class PicnicFolderMigrator extends Thread {
    private static final String TAG = "a";

    private MigrationCallback callback;

    public static PicnicFolderMigrator create(MigrationCallback callback) {
        PicnicFolderMigrator migrator = new PicnicFolderMigrator();
        migrator.callback = callback;
        return migrator;
    }

    @Override
    public void run() {
        // the default folder of the Picnic
        final File defaultFolder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Picnic");
        // A NullPointerException or SecurityException raised in the steps below is turned into an
        // onError call by the handlers at the end.
        final File destFolder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), App.getAppFolder()); try {
            MediaStoreRepository.getInstance().initialize(App.getAppContext(), getClass());
            // When the repository does not report the old folder as non-empty, nothing moves and
            // onFinished still runs, so the flag gets set.
            if (MediaStoreRepository.getInstance().isNonEmptyFolder(defaultFolder.getPath())) {
                // A refused rename (the app folder already holds files, or storage says no) is an
                // error, so the flag stays unset and the next start tries again.
                if (!defaultFolder.renameTo(destFolder)) {
                    callback.onError(new IOException("Moving " + defaultFolder + " to " + destFolder + " failed"));
                    return;
                }
                // After the rename, the files sit under destFolder. For each one, the MediaStore
                // row whose DATA still holds the old path under defaultFolder is rewritten to the
                // new path; for example, Picnic/a.jpg becomes a.jpg in the app folder.
                for (File file : destFolder.listFiles()) {
                    File oldFile = new File(defaultFolder, file.getName());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getPath());
                    App.getAppContext().getContentResolver().update(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media.DATA + "=?",
                            new String[] { oldFile.getPath() });
                }
            }
            callback.onFinished();
        } catch (NullPointerException e) {
            // report the reason the migration could not run
            if (!App.getUserSettings().getTerms()) {
                callback.onError(new UserAgreement.Companion.AgreeException());
            } else if (PermissionGroup.STORAGE.isMissing(App.getAppContext())) {
                callback.onError(new SecurityException());
            } else {
                callback.onError(e);
            }
        } catch (SecurityException e) {
            // Storage access refused by the system is reported as a new SecurityException, which
            // AppUpdateManager logs as a denied storage permission.
            callback.onError(new SecurityException());
        }
    }

    public interface MigrationCallback {
        void onFinished();

        void onError(Exception e);
    }
}
