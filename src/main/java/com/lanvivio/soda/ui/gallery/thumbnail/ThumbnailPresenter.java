/*
 * Loads a media folder's contents on an IO thread and streams them one by one into the thumbnail
 * list on the main thread, then trims leftovers and updates the empty-state view. Folder
 * selection, refresh, scroll-to-top and shadow changes arrive as bus events, and only the most
 * recently attached presenter answers them. Picture taps and drags go back onto the bus as gallery
 * events, and page changes reported by the shared photo model scroll the grid. setAdapter must be
 * called before any folder loads, and detach disposes the running load.
 */
package com.lanvivio.soda.ui.gallery.thumbnail;

import android.graphics.Point;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.camera_common.media.MediaFolder;
import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.media.rx.RxUtils;
import com.lanvivio.camera_common.util.FileUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.location.AppStateHolder;
import com.lanvivio.soda.ui.base.BasePresenter;
import com.lanvivio.soda.ui.gallery.GalleryEvent;
import com.lanvivio.soda.ui.photo.common.PhotoModel;
import com.squareup.otto.Subscribe;

public class ThumbnailPresenter extends BasePresenter<ThumbnailView>
        implements PhotoModel.PageIndexListener {
    private static final String TAG = "g";

    // id of the presenter most recently attached; only that one reacts to events
    private static int folderGeneration;

    private int loadedCount;
    private Disposable subscription;
    private ThumbnailListView adapterView;
    private String folderId;
    private MediaFolder folder;

    @Override
    public void attach(ThumbnailView view) {
        // Recorded before attaching, so this presenter becomes the one that passes the generation
        // check in onEvent.
        folderGeneration = getPresenterId();

        super.attach(view);

        App.getPhotoCommon().getPageIndexListeners().add(this);
    }

    @Override
    public void detach() {
        super.detach();

        App.getPhotoCommon().getPageIndexListeners().remove(this);

        cancelCalls();
    }

    public void setAdapter(ThumbnailListView adapterView) {
        this.adapterView = adapterView;
    }

    public void loadFolder(String folderId) {
        // Emptying first makes a newly selected folder fill from scratch; refreshFolder skips this
        // step so existing cells are updated in place.
        adapterView.clear();

        folder = MediaManager.getInstance().getFolder(folderId);

        subscribeToPictures();
    }

    public void refreshFolder(String folderId) {
        folder = MediaManager.getInstance().getFolder(folderId);

        subscribeToPictures();
    }

    public void openPicture(MediaContent picture, View view, int position, Point location, Point dimen) {
        if (folderId == null) {
            // Fallback id used when no folder was selected yet.
            folderId = "self.bucket.total";
        }

        GalleryEvent event = new GalleryEvent(GalleryEvent.EventType.PICTURE_SELECT);
        event.setImageInfo(picture);
        event.setSharedView(view);
        event.setPictureName(folderId);
        event.setPictureId(position);
        event.setStartPoint(location);
        event.setEndPoint(dimen);

        postEvent(event);
    }

    public void requestScroll() {
        postScrollEvent();
    }

    public void cancelCalls() {
        RxUtils.dispose(subscription);

        // Resetting the count makes the next subscription write from position 0.
        loadedCount = 0;
    }

    public boolean onTopClick(boolean shadow) {
        if (shadow) {
            getView().setShadowVisible(false);

            postEvent(new GalleryEvent(GalleryEvent.EventType.TOP_CLICK));

            return true;
        } else {
            return false;
        }
    }

    private void subscribeToPictures() {
        cancelCalls();

        // Each item lands at the next position, starting at 0. Example: a refresh of a folder that
        // had 10 items emits 7, which overwrite or keep positions 0 to 6, and completion calls
        // truncate(7) to drop the last 3.
        subscription = MediaManager.getInstance().loadContents(folder.getBucketId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(picture -> adapterView.setPicture(picture, loadedCount++),
                        err -> getView().showError(err),
                        () -> {
                            getView().updateZeroPictureText(loadedCount);

                            adapterView.truncate(loadedCount);
                        });
    }

    public View findViewByTransitionName(String id) {
        return adapterView.findViewByTransitionName(id);
    }

    public void scrollViewTo(int sequence) {
        // A request for position 0 scrolls only for the app pictures directory or the path
        // self.path.total; other folders ignore it.
        if (sequence == 0) {
            String path = folder.getFolderPath();

            if (!path.equals(FileUtils.getAppPicturesDirectory().getPath()) &&
                    !path.equals("self.path.total")) {
                return;
            }
        }

        getView().scrollToPosition(sequence, false);
    }

    @Override
    public void onPageIndexChanged(int sequence, int total) {
        scrollViewTo(sequence);
    }

    @Subscribe
    public void onEvent(ThumbnailEvent event) {
        // Ignores events once a newer presenter has attached.
        if (folderGeneration != getPresenterId()) return;

        switch (event.getType()) {
            case FOLDER_SELECT:
                folderId = event.getData();

                loadFolder(folderId);

                getView().setShadowVisible(false);
                break;
            case FOLDER_REFRESH:
                folderId = event.getData();

                refreshFolder(folderId);
                break;
            case SCROLL_UP:
                getView().scrollToPosition(0, false);
                getView().setShadowVisible(false);
                break;
            case SHOW_SHADOW:
                getView().setShadowVisible(true);
                break;
            case HIDE_SHADOW:
                getView().setShadowVisible(false);
                break;
        }
    }

    private void postScrollEvent() {
        postEvent(new GalleryEvent(GalleryEvent.EventType.SCROLL));
    }

    private void postEvent(Object event) {
        // Null events are dropped before they reach the bus.
        if (event == null) return;

        AppStateHolder.getInstance().post(event);
    }
}
