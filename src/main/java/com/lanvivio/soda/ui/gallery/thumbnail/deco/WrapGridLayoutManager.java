package com.lanvivio.soda.ui.gallery.thumbnail.deco;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Grid layout for the thumbnail list. Pictures stream in while the grid lays out, so a layout pass
 * can meet an adapter that changed under it; that pass is dropped and the next one lays out the
 * current items.
 */
public class WrapGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "WrapGridLayoutManager";

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only an IndexOutOfBoundsException from the layout pass is caught and logged; the
            // pass is left where it stopped, and any other exception still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }
}
