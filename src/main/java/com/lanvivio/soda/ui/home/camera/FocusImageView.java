/*
 * Draws a focus pointer that the camera library drives through FrameListener. setPosition centres
 * it on a point, and startFocusing shows it with a white border and shrinks it from double size.
 * focusSuccess and focusFailed turn the border green or red, and these and endFocusing start the
 * fade-out. Every callback is posted to the view's thread, so it may be called from any thread. A
 * fade asked for while the scale runs is queued and started when the scale ends; if nothing is
 * queued, the scale end starts the fade itself. The end of the fade hides the view.
 */
package com.lanvivio.soda.ui.home.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.lanvivio.camera_common.camera1.focus.FrameListener;
import com.lanvivio.soda.R;

import java.util.ArrayDeque;
import java.util.Queue;

public class FocusImageView extends AppCompatImageView implements Animation.AnimationListener, FrameListener {
    private GradientDrawable focusBorder;
    private Context context;
    /**
     * False from the start of the scale animation until its end; while false, fade requests are
     * queued instead of played.
     */
    private boolean animationIdle = true;
    /**
     * Only the fade animation is ever added here; each scale end takes at most one entry.
     */
    private Queue<Animation> pendingAnimations;
    private Animation scaleAnimation;
    private Animation fadeAnimation;

    public FocusImageView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize() {
        pendingAnimations = new ArrayDeque<>();
        loadDrawable();
        hide();
        createAnimations();
    }

    private void hide() {
        setVisibility(View.INVISIBLE);
    }

    private void loadDrawable() {
        // The background is kept as a GradientDrawable so its border colour can change; the
        // focus_pointer resource must inflate to one, or the cast throws.
        setBackground(context.getResources().getDrawable(R.drawable.focus_pointer, context.getTheme()));
        focusBorder = (GradientDrawable) getBackground();
    }

    private void createAnimations() {
        // Shrinks from 2x to 1x about the view's centre in 300 ms, speeding up as it goes.
        scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator));
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(this);
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator));
        // The fade waits 1000 ms, then runs 300 ms; fillAfter keeps the view transparent when it
        // ends.
        fadeAnimation.setStartOffset(1000);
        fadeAnimation.setDuration(300);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(this);
    }

    private void startScaleAnimation() {
        if (scaleAnimation == null)
            return;
        // A scale already running is not restarted, so repeated startFocusing during it only
        // changes the border colour.
        if (scaleAnimation.hasStarted() && !scaleAnimation.hasEnded())
            return;
        startAnimation(scaleAnimation);
        animationIdle = false;
    }

    private void playOrQueueFade() {
        if (animationIdle) {
            startFadeAnimation();
        } else {
            pendingAnimations.add(fadeAnimation);
        }
    }

    private void startFadeAnimation () {
        if (fadeAnimation == null)
            return;
        startAnimation(fadeAnimation);
    }

    private void startQueued(Animation animation) {
        if (animation == null)
            return;
        startAnimation(animation);
    }

    /* ============================================== *
     * PUBLIC METHODS IMPLEMENTATION                  *
     * ============================================== */

    /* (non-Javadoc)
     * @see com.lanvivio.camera_common.camera1.focus.FrameListener#startFocusing()
     */
    @Override
    public void startFocusing() {
        post(() -> {
            // The border is 3 px wide and white while focusing.
            focusBorder.setStroke(3, Color.WHITE);
            setVisibility(View.VISIBLE);
            startScaleAnimation();
        });
    }

    /* (non-Javadoc)
     * @see com.lanvivio.camera_common.camera1.focus.FrameListener#endFocusing()
     */
    @Override
    public void endFocusing() {
        post(this::playOrQueueFade);
    }

    /* (non-Javadoc)
     * @see com.lanvivio.camera_common.camera1.focus.FrameListener#setPosition(int, int)
     */
    @Override
    public void setPosition(int x, int y) {
        post(() -> {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) getLayoutParams();
            // Margins put the view's centre on (x, y): width 100 at x=500 gives leftMargin 450.
            // The parent must be a ConstraintLayout for the cast to work.
            layoutParams.leftMargin = x - getWidth() / 2;
            layoutParams.topMargin = y - getHeight() / 2;
            setLayoutParams(layoutParams);
        });
    }

    /* (non-Javadoc)
     * @see com.lanvivio.camera_common.camera1.focus.FrameListener#focusSuccess()
     */
    @Override
    public void focusSuccess() {
        post(() -> {
            focusBorder.setStroke(3, Color.GREEN);
            playOrQueueFade();
        });
    }

    /* (non-Javadoc)
     * @see com.lanvivio.camera_common.camera1.focus.FrameListener#focusFailed()
     */
    @Override
    public void focusFailed() {
        post(() -> {
            focusBorder.setStroke(3, Color.RED);
            playOrQueueFade();
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // A finished scale always leads to a fade, queued or direct, so the pointer fades even if
        // no result callback arrives.
        if (animation instanceof ScaleAnimation) {
            animationIdle = true;
            if (pendingAnimations.isEmpty()) {
                startFadeAnimation();
            } else {
                startQueued(pendingAnimations.poll());
            }
        }
        if (animation instanceof AlphaAnimation) {
            // After the fade the view turns invisible until the next startFocusing shows it.
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
