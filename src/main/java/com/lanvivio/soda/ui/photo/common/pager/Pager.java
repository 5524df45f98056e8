package com.lanvivio.soda.ui.photo.common.pager;

import android.util.SparseBooleanArray;
import android.view.View;

import com.lanvivio.camera_common.media.MediaContent;

import java.util.List;

/**
 * What a photo page presenter needs from the pager that shows its contents.
 */
public interface Pager {

    interface PositionListener {
        /**
         * In PhotoPagerAdapter each scrollTo calls exactly one of these, before it returns.
         */
        void onSettled();

        void onCancelled();
    }

    interface SupportInfoListener {
        /**
         * Per page position, whether its photo loaded; pages not in the array are unknown.
         */
        void onSupportInfo(SparseBooleanArray info);
    }

    /**
     * Called with a page position and whether its photo loaded.
     */
    void setHolderPreparedListener(PhotoHolderFragment.PhotoLoadCallback listener);

    /**
     * PhotoPagerAdapter passes its own array, which setContents clears; copy it to keep the
     * values.
     */
    void setSupportInfoListener(SupportInfoListener listener);

    /**
     * PhotoPagerAdapter copies the list, so later changes to the caller's list do not reach the
     * pager.
     */
    void setContents(List<MediaContent> contents);

    /**
     * Loads the page's photo again if it is on hand and its last load failed.
     */
    void preload(int position);

    /**
     * Moves to the page, then reports onSettled; onCancelled when there is no such page.
     */
    void scrollTo(int position, PositionListener listener);

    /**
     * The photo view of the page, or null when that page is not on hand.
     */
    View findCachedView(int position);
}
