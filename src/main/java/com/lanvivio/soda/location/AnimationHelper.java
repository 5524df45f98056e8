/*
 * Loads the app's default alpha fade-in and fade-out animations from resources, and supplies a
 * listener that changes a view's visibility around an animation run.
 */
package com.lanvivio.soda.location;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanvivio.soda.R;

public class AnimationHelper {
    public static Animation fadeInAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.alpha_fade_in_default);
    }

    public static Animation fadeOutAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.alpha_fade_out_default);
    }

    /**
     * Shows the view when the animation starts and sets it to INVISIBLE, which keeps its layout
     * space, when it ends; attached to a fade-in, it would leave the view hidden afterwards.
     */
    public static Animation.AnimationListener visibilityListener(final View view) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }
}
