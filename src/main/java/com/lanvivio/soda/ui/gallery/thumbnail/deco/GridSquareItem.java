/*
 * Makes a LinearLayout that is always as tall as it is wide, by measuring it with its width spec
 * in place of the height spec.
 */
package com.lanvivio.soda.ui.gallery.thumbnail.deco;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 정사각형 크기의 뷰아이템
 */
public class GridSquareItem extends LinearLayout {

    public GridSquareItem(Context context) {
        super(context);
    }

    public GridSquareItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridSquareItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec goes in both slots, so a 120px-wide cell also measures 120px tall,
        // whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
