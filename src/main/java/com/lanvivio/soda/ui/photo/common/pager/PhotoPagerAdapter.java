/*
 * Serves a PhotoHolderFragment for each MediaContent and keeps the live ones in a map by position,
 * filled in instantiateItem and emptied in destroyItem. Each holder reports its load result back
 * here, where it is stored per position and forwarded. A status change sends the stored results to
 * the support-info listener. The pager itself is learned in startUpdate, so scrollTo and
 * setContents only move it after the first update.
 */
package com.lanvivio.soda.ui.photo.common.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.lanvivio.camera_common.media.MediaContent;

import java.util.ArrayList;
import java.util.List;

/**
 * One {@link PhotoHolderFragment} per content. Keeps the pages on hand by position and tells the
 * presenter when a page's photo has loaded and which pages can be edited.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter implements Pager {

    private List<MediaContent> contents = new ArrayList<>();
    /**
     * Holds only pages the ViewPager has instantiated and not yet destroyed; other positions read
     * as null.
     */
    private final SparseArray<PhotoHolder> holders = new SparseArray<>();
    private final SparseBooleanArray supportInfo = new SparseBooleanArray();
    private PhotoHolderFragment.PhotoLoadCallback holderPreparedListener;
    private SupportInfoListener supportInfoListener;
    private ViewPager pager;

    public PhotoPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoHolderFragment.newInstance(contents.get(position), position);
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    /**
     * Contents are replaced as a whole, so every page is rebuilt when they change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container handed to the adapter is the ViewPager; until its first update, pager
        // stays null.
        pager = (ViewPager) container;
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoHolder holder = (PhotoHolder) super.instantiateItem(container, position);
        // Set on each instantiation, so a holder that is new or reused reports to this adapter.
        holder.setLoadCallback(this::onLoadResult);
        holder.setStatusCallback(this::onStatusChanged);
        holders.put(position, holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After a rebuild a newer holder may already sit at this position, so the entry is only
        // removed when it is the one being destroyed.
        if (holders.get(position) == object) {
            holders.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void setHolderPreparedListener(PhotoHolderFragment.PhotoLoadCallback listener) {
        holderPreparedListener = listener;
    }

    @Override
    public void setSupportInfoListener(SupportInfoListener listener) {
        supportInfoListener = listener;
    }

    /**
     * The photo on screen stays on screen: where the new list moves it, the pager follows it and
     * reports its new position.
     */
    @Override
    public void setContents(List<MediaContent> contents) {
        // Found with the old list, before it is replaced. Example: with B shown at 1 in [A, B, C],
        // the new list [X, A, B, C] has B at 2, so the pager moves to 2 without animation.
        MediaContent shown = pager == null || pager.getCurrentItem() >= getCount()
                ? null : this.contents.get(pager.getCurrentItem());
        this.contents = new ArrayList<>(contents);
        // Load results are kept by position, which the new list may change.
        supportInfo.clear();
        notifyDataSetChanged();
        int moved = this.contents.indexOf(shown);
        if (moved >= 0) {
            pager.setCurrentItem(moved, false);
        }
    }

    @Override
    public void preload(int position) {
        PhotoHolder holder = holders.get(position);
        if (holder != null && !holder.isLoaded()) {
            holder.loadImage(holder.getContent().getPath());
        }
    }

    @Override
    public void scrollTo(int position, PositionListener listener) {
        if (pager == null || position < 0 || position >= getCount()) {
            listener.onCancelled();
            return;
        }
        // The jump is not animated, so the page is already current when onSettled is reported.
        pager.setCurrentItem(position, false);
        listener.onSettled();
    }

    @Override
    public View findCachedView(int position) {
        PhotoHolder holder = holders.get(position);
        return holder == null ? null : holder.getImageView();
    }

    private void onLoadResult(int position, boolean loaded) {
        supportInfo.put(position, loaded);
        if (holderPreparedListener != null) {
            holderPreparedListener.onLoadResult(position, loaded);
        }
    }

    /**
     * The arguments are not used; every load result collected so far is sent.
     */
    private void onStatusChanged(int position, boolean fromThumbnail) {
        if (supportInfoListener != null) {
            supportInfoListener.onSupportInfo(supportInfo);
        }
    }
}
