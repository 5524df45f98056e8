/*
 * Tracks whether the move of the old Picnic picture folder has finished, persisting a flag in the
 * AppUpdater preferences. Callers build an instance, call restoreState to load the flag, and then
 * call update. update starts a PicnicFolderMigrator thread only while the flag is false. The
 * migrator reports back through onFinished or onError on its own thread, not the caller's.
 */
package com.lanvivio.soda.update;

import android.content.SharedPreferences;

import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.camera_common.util.PreferenceUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.model.UserAgreement;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@EqualsAndHashCode
@ToString
public final class AppUpdateManager implements PicnicFolderMigrator.MigrationCallback {
    private static final String TAG = "b";
    private static final SharedPreferences preferences =
            PreferenceUtils.getPreferences(App.getAppContext(), "AppUpdater");

    /**
     * This is the only instance field, so it alone drives the Lombok equals, hashCode and
     * toString; a builder leaves it false unless it is set.
     */
    private boolean changedAppFolder;

    /**
     * Call before update(); otherwise the flag stays false and the migration starts again.
     */
    public void restoreState() {
        changedAppFolder = preferences.getBoolean("AppFolder", false);
    }

    public void update() {
        startMigration();
    }

    private void startMigration() {
        if(changedAppFolder) return;
        PicnicFolderMigrator.create(this).start();
    }

    /**
     * Sets and stores the flag so later restoreState and update calls skip the migration.
     */
    @Override
    public void onFinished() {
        changedAppFolder = true;
        PreferenceUtils.putValue(preferences, "AppFolder", changedAppFolder, Boolean.class);
        LogUtils.logError(TAG, "onFinished: changed folder name PICNIC");
    }

    /**
     * Errors leave the flag false, so the next update() retries the migration.
     */
    @Override
    public void onError(Exception e) {
        if (e instanceof UserAgreement.Companion.AgreeException) {
            LogUtils.logError(TAG, "onError: Picnic first execute");
        } else if (e instanceof SecurityException) {
            LogUtils.logError(TAG, "onError: Denied Storage Permission");
        } else {
            LogUtils.logError(TAG, "onError: unknown error");
        }
        e.printStackTrace();
    }
}
