package com.lanvivio.soda.ui.photo.common.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off. With touch-down flow blocked, the pages get no
 * touches either, and the touches go on to the views behind and the activity.
 */
public class PhotoViewPager extends ViewPager {

    private boolean paging = true;
    private boolean blockTouchDownFlow;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaging(boolean paging) {
        this.paging = paging;
    }

    public void setBlockTouchDownFlow(boolean blockTouchDownFlow) {
        this.blockTouchDownFlow = blockTouchDownFlow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (blockTouchDownFlow) {
            // Intercepting takes every event away from the pages; whether the pager then consumes
            // it is decided in onTouchEvent by the paging flag.
            return true;
        }
        return paging && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off no touch is consumed, so it passes back to the parent.
        return paging && super.onTouchEvent(event);
    }
}
