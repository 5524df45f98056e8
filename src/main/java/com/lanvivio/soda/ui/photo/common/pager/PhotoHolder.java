/*
 * Pages are kept by the adapter under their position. isLoaded returning false lets preload retry
 * loadImage with the content's path.
 */
package com.lanvivio.soda.ui.photo.common.pager;

import android.view.View;

import com.lanvivio.camera_common.media.MediaContent;

/**
 * One page of the photo pager.
 */
public interface PhotoHolder {

    MediaContent getContent();

    int getPosition();

    boolean isLoaded();

    void loadImage(String photoPath);

    View getImageView();

    void setLoadCallback(PhotoHolderFragment.PhotoLoadCallback callback);

    void setStatusCallback(PhotoHolderFragment.PhotoStatusCallback callback);
}
