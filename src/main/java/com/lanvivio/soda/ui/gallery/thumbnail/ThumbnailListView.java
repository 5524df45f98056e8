/*
 * Operations the presenter uses to fill, trim and search the thumbnail list; ThumbnailAdapter
 * implements them.
 */
package com.lanvivio.soda.ui.gallery.thumbnail;

import android.view.View;

import com.lanvivio.camera_common.media.MediaContent;

public interface ThumbnailListView {
    void setPicture(MediaContent picture, int position);

    void clear();

    View findViewByTransitionName(String id);

    void truncate(int index);
}
