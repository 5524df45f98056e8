/*
 * Turns a list of Android permission names into a comma-separated string of localized labels.
 */
package com.lanvivio.soda.location;

import android.Manifest;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;

import java.util.List;

public class PermissionLabels {
    /**
     * Write storage maps to the save label and camera to the camera label. Read storage adds
     * nothing, not even a separator, and any other name adds only ", ". The last ", " is deleted
     * at the end, so [READ, WRITE, CAMERA] yields the two labels joined by one comma.
     */
    public static StringBuilder joinPermissionLabels(List<String> permissions) {
        StringBuilder builder = new StringBuilder("");
        if (permissions.isEmpty()) {
            return builder;
        }
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    builder.append(App.getResourceString(R.string.save));
                    break;
                case Manifest.permission.CAMERA:
                    builder.append(App.getResourceString(R.string.camera));
                    break;
            }
            if (!permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                builder.append(", ");
            }
        }
        // nothing to trim when only the read permission was listed
        if (builder.length() < 2) {
            return builder;
        }
        return builder.delete(builder.length() - 2, builder.length());
    }
}
