/*
 * Defines ButterKnife setters that apply one value to each view in a bound list: visibility,
 * enabled state, enabled state with dimming, an animated rotation, and a touch tint for image
 * views.
 */
package com.lanvivio.soda.location;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import java.util.List;

public class ViewSetters {
    @SuppressWarnings("unused")
    public static final ButterKnife.Setter<View, Integer> VISIBILITY = (view, value, index) -> view.setVisibility(value);

    @SuppressWarnings("unused")
    public static final ButterKnife.Setter<View, Boolean> ENABLED = (view, value, index) -> view.setEnabled(value);

    @SuppressWarnings("unused")
    public static final ButterKnife.Setter<View, Boolean> ENABLED_ALPHA = (view, value, index) -> {
        view.setEnabled(value);
        // Disabled views drop to 40% opacity; enabling restores full opacity.
        view.setAlpha(value ? 1.0f : 0.4f);
    };

    /**
     * The list must hold a Float angle at index 0 and an Integer duration in milliseconds at index
     * 1; other boxed types fail the casts with ClassCastException.
     */
    public static final ButterKnife.Setter<View, List<Object>> ROTATION = (view, value, index) -> {
        final float degrees = (float)value.get(0);
        final int duration = (int)value.get(1);

        view.animate()
                .rotation(degrees)
                .setDuration(duration)
                .start();
    };

    public static final ButterKnife.Setter<View, Integer> COLOR_FILTER_ON_TOUCH = new ButterKnife.Setter<View, Integer>() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void set(View view, Integer value, int index) {
            // Multiplies the given color into the image while it is pressed. It clears the tint on
            // release, on cancel, or when a drag leaves the rect from getFocusedRect, which is
            // checked against the event's view-local coordinates. Returning false leaves the touch
            // unconsumed, so click handling still runs. For views that are not ImageViews, the
            // listener does nothing.
            view.setOnTouchListener((v, e) -> {
                if(!(view instanceof ImageView)) return false;
                Rect rect = new Rect();
                v.getFocusedRect(rect);
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setColorFilter(value, PorterDuff.Mode.MULTIPLY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setColorFilter(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!rect.contains((int) e.getX(), (int) e.getY())) {
                            ((ImageView) v).setColorFilter(0);
                        }
                        break;
                }
                return false;
            });
        }
    };
}
