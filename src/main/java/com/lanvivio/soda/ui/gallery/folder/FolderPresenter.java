/*
 * Keeps the gallery's selected folder and tells the rest of the gallery about it through events
 * posted to AppStateHolder. attach registers the presenter with MediaManager as a
 * BucketChangeListener, so every bucket change rebuilds the list through reloadFolders, and detach
 * unregisters it. reloadFolders needs an items view, falls back to the total bucket when the
 * selection is missing or empty, and pushes the reordered list before posting its events. Each
 * event carries selectedFolder's bucket id, so selectedFolder must be set before any post helper
 * other than postScrollUp runs.
 */
package com.lanvivio.soda.ui.gallery.folder;

import com.lanvivio.camera_common.media.MediaFolder;
import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.listener.BucketChangeListener;
import com.lanvivio.camera_common.util.FileUtils;
import com.lanvivio.soda.location.AppStateHolder;
import com.lanvivio.soda.ui.base.BasePresenter;
import com.lanvivio.soda.ui.gallery.GalleryEvent;
import com.lanvivio.soda.ui.gallery.thumbnail.ThumbnailEvent;
import com.lanvivio.soda.ui.gallery.top.TopMenuEvent;

import java.util.List;

public class FolderPresenter extends BasePresenter<FolderView> implements BucketChangeListener {

    private static final String TAG = "e";

    /**
     * FolderAdapter, set from FolderFragment.onViewCreated.
     */
    private FolderItemsView itemsView;

    /**
     * Also where the bucket id in every event posted here comes from.
     */
    private MediaFolder selectedFolder;

    @Override
    public void onRegistered() {

    }

    @Override
    public void attach(FolderView view) {
        super.attach(view);
        MediaManager.getInstance().addListener(this);
    }

    @Override
    public void detach() {
        super.detach();
        MediaManager.getInstance().removeListener(this);
    }

    public void setItemsView(FolderItemsView view) {
        this.itemsView = view;
    }

    public void selectFolder(MediaFolder folder) {
        // selectedFolder must already be set, normally by reloadFolders; a click before the first
        // list is pushed would hit null here.
        if (selectedFolder.getBucketId().equals(folder.getBucketId())) {
            postScrollUp();
        } else {
            // Assigned before the posts below, because they read selectedFolder.
            selectedFolder = folder;
            postTopEvent();
            postSelectEvent();
        }
        // Posted in both branches, carrying the bucket id in the picture-name slot.
        postGalleryFolderSelect();
    }

    public void reloadFolders() {
        if (itemsView == null) {
            return;
        }
        // Must run before the event posts, which dereference selectedFolder.
        ensureSelectedFolder();
        List<MediaFolder> folders = MediaManager.getInstance().getFolders();
        // Example: for [total, A, B, C] where B and C contain the pictures path, index 3 is last,
        // so the list becomes [total, C, A, B]. A match only at index 0 changes nothing.
        moveCurrentFolderToTop(folders);
        itemsView.setFolders(folders);
        postTopEvent();
        postRefreshEvent();
    }

    // Moves the last folder inside the app's pictures directory to the second position
    private void moveCurrentFolderToTop(List<MediaFolder> folders) {
        String picturesPath = FileUtils.getAppPicturesDirectory().getPath();
        int totalSortedIndex = -1;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getFolderPath().contains(picturesPath))
                totalSortedIndex = i;
        }
        // A path matches when it contains the pictures path as a substring, and only the last
        // match is moved.
        if (totalSortedIndex > 0) {
            folders.add(1, folders.remove(totalSortedIndex));
        }
    }

    private void ensureSelectedFolder() {
        // Also replaces a selection whose bucket MediaManager reports as having no content.
        if (selectedFolder == null || !MediaManager.getInstance().hasContent(selectedFolder.getBucketId())) {
            selectedFolder = MediaManager.getInstance().getFolder("self.bucket.total");
        }
    }

    @Override
    public void onBucketChanged(boolean modified) {
        reloadFolders();
    }

    private void postTopEvent() {
        TopMenuEvent topMenuEvent = new TopMenuEvent(TopMenuEvent.EventType.FOLDER_REFRESH);
        topMenuEvent.setFolderId(selectedFolder.getBucketId());
        post(topMenuEvent);
    }

    private void postRefreshEvent() {
        ThumbnailEvent event = new ThumbnailEvent(ThumbnailEvent.EventType.FOLDER_REFRESH);
        event.setData(selectedFolder.getBucketId());
        post(event);
    }

    private void postSelectEvent() {
        ThumbnailEvent event = new ThumbnailEvent(ThumbnailEvent.EventType.FOLDER_SELECT);
        event.setData(selectedFolder.getBucketId());
        post(event);
    }

    private void postScrollUp() {
        ThumbnailEvent scrollEvent = new ThumbnailEvent(ThumbnailEvent.EventType.SCROLL_UP);
        post(scrollEvent);
    }

    private void postGalleryFolderSelect() {
        GalleryEvent event = new GalleryEvent(GalleryEvent.EventType.FOLDER_SELECT);
        event.setPictureName(selectedFolder.getBucketId());
        post(event);
    }

    /**
     * Null events are dropped; all others go to the shared AppStateHolder.
     */
    private void post(Object event) {
        if (event == null) {
            return;
        }
        AppStateHolder.getInstance().post(event);
    }

}
