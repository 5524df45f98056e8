package com.lanvivio.soda.ui.gallery.thumbnail.deco;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 스페이스 Decoration
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "a";
    private int spanCount; // recyclerView's column count
    private int spacing; // recyclerview's spacing between grid items
    private boolean includeEdge; // use spacing on outermost side or not

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        // Spacing is rounded to a multiple of spanCount so the per-column shares below divide
        // evenly; e.g. 3 columns, 10px becomes 9px, 3px per share.
        this.spacing = nearestMultiple(spanCount, spacing);
        this.includeEdge = includeEdge;
    }

    /**
     * Rounds number to the closer multiple of multiple, taking the upper one on a tie; e.g.
     * multiple 3, number 10 gives 9, number 11 gives 12.
     */
    private int nearestMultiple(int multiple, int number) {
        int lower = multiple * (number / multiple);
        int upper = multiple * ((number / multiple) + 1);
        return (number - lower < upper - number) ? lower : upper;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Column is derived from the adapter position, so this assumes every item spans exactly
        // one column.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With 3 columns and spacing 9, left/right come out 9/3, 6/6, 3/9, so every gap, outer
            // edges included, totals 9.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With 3 columns and spacing 9, left/right come out 0/6, 3/3, 6/0, so inner gaps total
            // 6+3 = 9 and the outer edges get none.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Only rows after the first get a top offset, so the first row sits flush with the top
            // edge.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
