/*
 * Calls the thumbnail presenter makes on its fragment: grid scrolling, empty-folder text and the
 * shadow overlay.
 */
package com.lanvivio.soda.ui.gallery.thumbnail;

import com.lanvivio.soda.ui.base.BaseView;

public interface ThumbnailView extends BaseView {
    void scrollToPosition(int index, boolean smooth);

    void updateZeroPictureText(int zeroPicture);

    void setShadowVisible(boolean visible);
}
