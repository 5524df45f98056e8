/*
 * Adapts a FolderFragment into a storage-permission grant listener: once the permission is
 * granted, onGranted asks that fragment to reload its folder list.
 */
package com.lanvivio.soda.ui.gallery;

import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.ui.gallery.folder.FolderFragment;

final class FolderReloadCallback implements PermissionGroup.GrantListener {

    private final FolderFragment folder;

    private FolderReloadCallback(FolderFragment folder) {
        this.folder = folder;
    }

    static PermissionGroup.GrantListener of(FolderFragment fragment) {
        return new FolderReloadCallback(fragment);
    }

    @Override
    public void onGranted() {
        folder.reloadFolders();
    }

}
