/*
 * Receives the ordered folder list that FolderPresenter builds.
 */
package com.lanvivio.soda.ui.gallery.folder;

import com.lanvivio.camera_common.media.MediaFolder;

import java.util.List;

public interface FolderItemsView {

    void setFolders(List<MediaFolder> folders);

}
