/*
 * Runs the camera screen. It builds a CameraPresenter in onCreate, gives it the camera, focus
 * view, exposure slider and window manager in onCreateView, and starts and stops it in onResume
 * and onPause. The fragment implements CameraView, and the presenter drives the screen back
 * through it, for example with setPreviewRect, the hider moves, exposure values and countdowns.
 * Touches inside a visible filter slider go to the filter menu and all other touches go to the
 * gesture handler, which calls onGestureEvent; keys arrive through onKey. Four child menu
 * fragments fill their containers, and most view methods return at once when isAttached is false.
 */
package com.lanvivio.soda.ui.home.camera;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanvivio.camera_common.camera1.view.CameraViewEx;
import com.lanvivio.camera_common.util.ScreenUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.PermissionDialog;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.model.UserAgreement;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.data.model.FilterLocalizer;
import com.lanvivio.soda.location.AnimationHelper;
import com.lanvivio.soda.ui.base.BaseFragment;
import com.lanvivio.soda.ui.base.BaseGestureHandler;
import com.lanvivio.soda.ui.common.VerticalSeekBar;
import com.lanvivio.soda.ui.filter.menu.FilterMenuFragment;
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation;
import com.lanvivio.soda.ui.home.camera.bottom.BottomMenuFragment;
import com.lanvivio.soda.ui.home.camera.more.MoreMenuFragment;
import com.lanvivio.soda.ui.home.camera.top.TopMenuFragment;

import java.util.Locale;

/**
 * Fragment for camera.
 */
public class CameraFragment extends BaseFragment
        implements CameraView, View.OnKeyListener, View.OnTouchListener, BaseGestureHandler.GestureListener {

    private static final String TAG = "CameraFragment";

    @BindView(R.id.camera_top_menu_container) public FrameLayout topContainer;
    @BindView(R.id.camera_more_menu_container) public FrameLayout moreContainer;
    @BindView(R.id.camera_bottom_menu_container) public FrameLayout bottomContainer;
    @BindView(R.id.camera_filter_menu_container) public FrameLayout filterContainer;
    @BindView(R.id.camera_top_hider_container) public View topHiderContainer;
    @BindView(R.id.camera_bottom_hider_container) public View bottomHiderContainer;
    @BindView(R.id.camera_view_container) public ConstraintLayout cameraViewContainer;
    @BindView(R.id.camera_filter_name_container) public ConstraintLayout filterNameContainer;
    @BindView(R.id.camera_exposure_slider_container) public ConstraintLayout exposureSliderContainer;
    @BindView(R.id.camera_view) public CameraViewEx cameraView;    @BindView(R.id.camera_effect) public View cameraEffect;    @BindView(R.id.camera_focus) public FocusImageView focusView;
    @BindView(R.id.camera_grid) public ImageView gridView;
    @BindView(R.id.camera_filter_cloud) public ImageView filterCloud;
    @BindView(R.id.camera_filter_name_e) public TextView filterNameE;
    @BindView(R.id.camera_filter_name_k) public TextView filterNameK;
    @BindView(R.id.camera_exposure_slider) public VerticalSeekBar slider;
    @BindView(R.id.camera_exposure_slider_value) public TextView sliderVal;
    @BindView(R.id.camera_navigation_bar_height) public View navigationHeightView;
    @BindView(R.id.camera_timer) public TextView timer;
    @BindView(R.id.camera_coach_mark_wall) public View coachMarkWall;
    @BindView(R.id.camera_sky_coach_mark) public AppCompatTextView skyCoachMark;
    /**
     * Only the first four ids are used here, by setupMenuFragments, to find or place the child
     * menu fragments.
     */
    private final int topMenuContainerId = R.id.camera_top_menu_container;
    private final int moreMenuContainerId = R.id.camera_more_menu_container;
    private final int bottomMenuContainerId = R.id.camera_bottom_menu_container;
    private final int filterMenuContainerId = R.id.camera_filter_menu_container;
    private final int topHiderContainerId = R.id.camera_top_hider_container;
    private final int bottomHiderContainerId = R.id.camera_bottom_hider_container;
    private final int cameraViewContainerId = R.id.camera_view_container;
    private final int filterNameContainerId = R.id.camera_filter_name_container;
    private final int exposureSliderContainerId = R.id.camera_exposure_slider_container;
    /**
     * Created in onCreate and detached in onDestroy, so one presenter outlives any recreation of
     * the view between those calls.
     */
    private CameraPresenter presenter;
    private BaseGestureHandler gestureHandler;
    private MoreMenuFragment moreMenuFragment;
    private BottomMenuFragment bottomMenuFragment;
    private TopMenuFragment topMenuFragment;
    private FilterMenuFragment filterMenuFragment;
    private Animation filterAnimation;
    /**
     * Starts as an empty Rect, and an empty Rect contains no point, so isWithinPreview rejects
     * every gesture until setPreviewRect gives a real area.
     */
    private Rect previewRect;
    /**
     * onTouch reads a point with both coordinates non-zero as a slider drag in progress and resets
     * it to (0, 0) on ACTION_UP.
     */
    private Point touchOrigin = new Point(0, 0);

    /*
     * ================================================================================
     * Instance Management
     * ================================================================================
     */

    public static CameraFragment newInstance() {
        // Gives every instance an empty, non-null argument bundle.
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /*
     * ================================================================================
     * Lifecycle
     * ================================================================================
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.resetHomeCamera();

        // The presenter is attached before any view exists; views are handed to it later in
        // onCreateView.
        presenter = new CameraPresenter();
        presenter.attach(this);
        // The handler sends recognised gestures back to this fragment through onGestureEvent.
        gestureHandler = CameraGestureListener.create(getHostContext(), this);
        previewRect = new Rect();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.home_camera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutResId; a null view stops creation here,
        // because every step below uses the bound views.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view == null) {
            throw new NullPointerException("Failed to create CameraFragment");
        }

        // Must run before touch or key input is enabled, because onTouch and onKey call
        // filterMenuFragment and bottomMenuFragment.
        setupMenuFragments();
        // The screen may sleep at first; keepScreenOn adds the flag again.
        clearKeepScreenOn();

        // Needs the host activity, because the window manager is taken from it.
        presenter.setupCamera(cameraView, focusView, slider, getActivity().getWindowManager());

        adjustNavigationHeight();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Key and touch listeners are set only once the view exists; both methods do nothing
        // without a view.
        attachKeyListener();
        enableTouch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's start and stop follow resume and pause, not the fragment's start and
        // stop.
        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached from this view before the camera is stopped.
        presenter.detach();
        presenter.stopCamera();
    }



    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
        // Each layout pass recomputes the focus area from the current screen size.
        presenter.updateFocusArea(ScreenUtils.getRealScreenSize(getActivity()));
    }

    @Override
    public void onRotate(float degree, int duration) {
        super.onRotate(degree, duration);
        // The timer and the filter name turn with the device.
        timer.animate().rotation(degree).setDuration(duration).start();
        filterNameContainer.animate().rotation(degree).setDuration(duration).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the string so the coach mark follows a changed configuration, such as a new
        // locale.
        skyCoachMark.setText(getString(R.string.coach_mark_sky_button));
    }

    /*
     * ================================================================================
     * Gestures
     * ================================================================================
     */

    @Override
    public boolean onGestureEvent(BaseGestureHandler.GestureEvent gestureEvent, MotionEvent firstMotionEvent, MotionEvent otherMotionEvent) {
        // Gestures that start, or for two-event gestures also end, outside previewRect are left
        // unhandled.
        if (!isWithinPreview(firstMotionEvent, otherMotionEvent)) return false;

        switch (gestureEvent) {
            case ON_SINGLE_TAB_UP:
                return presenter.handleTouch(firstMotionEvent);

            case ON_SWIPE_LEFT:
                // The && means the filter menu only gets the swipe when the presenter accepts the
                // filter change.
                return presenter.onNextFilter() && filterMenuFragment.onSwipe(gestureEvent, firstMotionEvent, otherMotionEvent);

            case ON_SWIPE_RIGHT:
                return presenter.onPreviousFilter() && filterMenuFragment.onSwipe(gestureEvent, firstMotionEvent, otherMotionEvent);

            case ON_SWIPE_BOTTOM:
                return presenter.onSwipeDown();
        }

        // Every gesture type not listed above is reported as unhandled.
        return false;
    }

    /**
     * Volume keys act as the shutter button; the back key is passed to the presenter.
     *
     * @return If the key was handled, true. Else false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // While essential permissions are missing, no key is used up, so all keys reach the
        // activity.
        if (PermissionGroup.ESSENTIAL.isMissing(getHostContext())) return false;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The press acts; its release is used up too, so one press takes one picture.
                if (event.getAction() == KeyEvent.ACTION_DOWN) bottomMenuFragment.onShutterPressed();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back is used up only when the press had something to cancel; otherwise it goes
                // on to the activity.
                return event.getAction() == KeyEvent.ACTION_DOWN && presenter.cancelTimerCapture();
        }
        return false;
    }

    /**
     * Sends touches inside the filter slider area to the filter menu, the rest to the gesture handler.
     *
     * @return The touched event was consumed or not
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick on each release keeps the view's click handling and accessibility events
        // working when touches are intercepted.
        if (event.getAction() == MotionEvent.ACTION_UP) v.performClick();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press inside the visible slider records where the drag began and is handled by
                // the filter menu alone.
                if (filterMenuFragment.isSliderVisible() && filterMenuFragment.isTouchInSlider(event)) {
                    touchOrigin.set((int) event.getX(), (int) event.getY());
                    return filterMenuFragment.onTouchSliderContainerArea(null, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves go to the slider only while a drag that began inside it is active.
                if (touchOrigin.x != 0 && touchOrigin.y != 0)
                    return filterMenuFragment.onTouchSliderContainerArea(null, event);
                break;
            case MotionEvent.ACTION_UP:
                // Releasing a slider drag clears the origin and returns false without reaching the
                // gesture handler. Any other release clears the origin and drops through to the
                // gesture handler.
                if (touchOrigin.x != 0 && touchOrigin.y != 0) {
                    touchOrigin.set(0, 0);
                    return false;
                } else {
                    touchOrigin.set(0, 0);
                }
            default:
                break;
        }



        // Presses outside the slider, moves with no slider drag and other actions all reach the
        // gesture handler.
        return gestureHandler.onTouch(event);
    }

    /*
     * ================================================================================
     * Screen On
     * ================================================================================
     */
    @Override
    public void keepScreenOn() {
        //Activate FLAG_KEEP_SCREEN_ON to keep camera screen on.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void clearKeepScreenOn() {
        //Deactivate FLAG_KEEP_SCREEN_ON
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The view must be focusable in touch mode and hold focus, or its key listener gets no events.
     */
    public void attachKeyListener() {
        if (isAttached() && getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(this);
        }
    }

    /*
     * ================================================================================
     * Touch related handlers
     * ================================================================================
     */

    @Override
    public void enableTouch() {
        if (isAttached() && getView() != null) {
            getView().setOnTouchListener(this);
        }
    }

    @Override
    public void disableTouch() {
        if (isAttached() && getView() != null) {
            // Turns off all touch handling until enableTouch is called again.
            getView().setOnTouchListener(null);
        }
    }

    @Override
    public void setPreviewRect(Rect previewRect) {
        if (!isAttached()) return;
        // Keeps the given Rect itself; isWithinPreview tests against it from now on.
        this.previewRect = previewRect;
    }

    @Override
    public void setFilterMenuVisible(boolean visible, boolean animated) {
        final float alpha = visible ? 1F : 0F;
        // Visibility and enabled state follow the flag at once; only the alpha change may be
        // animated.
        filterContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        filterContainer.setEnabled(visible);

        if (visible) filterMenuFragment.hideSlider(false);

        // A ViewPropertyAnimator starts by itself on the next frame, so no start() call is needed.
        if (animated) {
            filterContainer.animate()
                    .alpha(alpha)
                    .setDuration(getResources().getInteger(R.integer.base_view_anim_duration));
        } else {
            filterContainer.setAlpha(alpha);
        }
        return;
    }

    @Override
    public void setTopHiderHeight(int px) {
        if (!isAttached()) return;

        // Changes only the height; the width and position come from the layout.
        ViewGroup.LayoutParams lp = topHiderContainer.getLayoutParams();
        lp.height = px;
        topHiderContainer.setLayoutParams(lp);
    }

    @Override
    public void setBottomHiderHeight(int px) {
        if (!isAttached()) return;

        ViewGroup.LayoutParams lp = bottomHiderContainer.getLayoutParams();
        lp.height = px;
        bottomHiderContainer.setLayoutParams(lp);
    }

    /**
     * Moves the top hider container vertically.
     *
     * @param progress      Translation in pixels.
     * @param animated      Animate or not
     * @param startAction   Action to do when transition starts
     * @param finishAction  Action to do when transition finish.
     */
    @Override
    public void moveTopHider(int progress, boolean animated, Runnable startAction, Runnable finishAction) {
        if (!isAttached()) return;

        // The exception is thrown only when animated is false and both actions are given; a single
        // action is accepted and never run.
        if (!animated && startAction != null && finishAction != null)
            throw new IllegalArgumentException("If animation is false, withAction can not but be null.");

        if (animated) {
            topHiderContainer.animate()
                    .translationY(progress)
                    .withStartAction(startAction)
                    .withEndAction(finishAction)
                    .setDuration(getResources().getInteger(R.integer.base_view_anim_duration));
        } else {
            // setY places the view at an absolute y, which equals its top plus translationY, while
            // the animated path sets translationY directly.
            topHiderContainer.setY(progress);
        }
    }

    @Override
    public void moveBottomHider(int progress, boolean animated, Runnable startAction, Runnable finishAction) {
        if (!isAttached()) return;

        // Same rule as moveTopHider: when not animating, the start and end actions are never
        // run.
        if (!animated && startAction != null && finishAction != null)
            throw new IllegalArgumentException("If animation is false, withAction can not but be null.");

        if (animated) {
            bottomHiderContainer.animate()
                    .translationY(progress)
                    .withStartAction(startAction)
                    .withEndAction(finishAction)
                    .setDuration(getResources().getInteger(R.integer.base_view_anim_duration));
        } else {
            bottomHiderContainer.setY(progress);
        }
    }

    public void showCameraView() {
        if (!isAttached()) return;

        cameraView.setVisibility(View.VISIBLE);
    }

    /**
     * Show focus view and camera view.
     */
    @Override
    public void showPreview() {
        if (!isAttached()) return;

        // Undoes hidePreview, which makes the same two views transparent.
        focusView.setAlpha(1F);
        cameraView.setAlpha(1F);
    }

    @Override
    public void hidePreview() {
        if (!isAttached()) return;

        // Any running focus animation is stopped first so it cannot change the alpha set below.
        focusView.clearAnimation();
        focusView.setAlpha(0F);
        cameraView.setAlpha(0F);
    }

    @Override
    public void setTouchArea(Rect rect) {
        if (!isAttached()) return;

        // Only the container's size follows the rect; its position stays as the layout places it.
        ViewGroup.LayoutParams lp = cameraViewContainer.getLayoutParams();
        lp.width = rect.width();
        lp.height = rect.height();
        cameraViewContainer.setLayoutParams(lp);
    }

    @Override
    public void showShutterEffect() {
        // A new animation is loaded for each capture so each shutter effect plays from the start.
        Animation animation = AnimationUtils.loadAnimation(getHostContext(), R.anim.alpha_fade_blinking_takepicture);
        animation.setAnimationListener(AnimationHelper.visibilityListener(cameraEffect));
        cameraEffect.startAnimation(animation);
    }

    @Override
    public void showGrid() {
        if (!isAttached()) return;

        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGrid() {
        if (!isAttached()) return;

        gridView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setFocusArea(Rect rect) {
        if (!isAttached()) return;

        // Scales the grid's height to the focus rect. For example, a grid 2000 px high and a rect
        // from 250 to 1750 give a scale of 1500 / 2000 = 0.75, and the pivot is 1000 * 0.75 = 750.
        // A rect with top 0 uses pivot 0, so the grid shrinks toward its top edge.
        float scale = (float) rect.height() / (float) gridView.getHeight();
        float pivot = rect.top == 0 ? 0F : rect.exactCenterY() * scale;
        gridView.setPivotY(pivot);
        gridView.animate()
                .scaleY(scale)
                .setDuration(getResources().getInteger(R.integer.base_view_anim_duration));
    }

    public boolean isCameraShown() {
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window.
        return isAttached() && cameraView.isShown();
    }

    @Override
    public void setCurrentFilter(Filter filter) {
        // A null filter is ignored. Filter types not listed below keep whatever cloud visibility
        // they had before.
        if (!isAttached() || filter == null) return;

        switch (filter.getType()) {
            case Original:
            case Tint:
                filterCloud.setVisibility(View.INVISIBLE);
                break;
            case Sky:
                filterCloud.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Two labels are shown: the filter's nickname, and its name localised for the device's
        // default locale.
        filterNameE.setText(filter.getNickname());
        filterNameK.setText(FilterLocalizer.getLocalizedName(filter, Locale.getDefault()));
    }

    @Override
    public void onFilterSwitch(FilterNavigation.Direction direction) {
        if (!isAttached()) return;

        // NEXT_FILTER slides the name from right to left and PREVIOUS_FILTER from left to right.
        switch (direction) {
            case NEXT_FILTER:
                filterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_right_to_left);
                break;
            case PREVIOUS_FILTER:
                filterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_left_to_right);
                break;
        }
        filterAnimation.setAnimationListener(AnimationHelper.visibilityListener(filterNameContainer));
        filterNameContainer.startAnimation(filterAnimation);
    }

    @Override
    public void showExposureSlider() {
        if (!isAttached()) return;

        exposureSliderContainer.setVisibility(View.VISIBLE);
        // Fades in from whatever alpha the container has now, so a partly faded slider does not
        // jump.
        exposureSliderContainer.animate()
                .alpha(1F)
                .setDuration(getResources().getInteger(R.integer.base_alpha_fade_in_anim_duration));
    }

    @Override
    public void hideExposureSlider(final boolean animated) {
        if (!isAttached()) return;

        if (animated) {
            // Cancel running animations before fading out.
            exposureSliderContainer.animate().cancel();
            exposureSliderContainer.animate()
                    .alpha(0F)
                    .setDuration(getResources().getInteger(R.integer.base_alpha_fade_out_anim_duration))
                    .withEndAction(() -> {
                                // The end action can run after the views are unbound and this
                                // field is null, so it is checked first.
                                if (exposureSliderContainer != null)
                                    exposureSliderContainer.setVisibility(View.INVISIBLE);
                            }
                    );
        } else {
            // Otherwise it is hidden at once with no animation.
            exposureSliderContainer.setVisibility(View.INVISIBLE);
            exposureSliderContainer.setAlpha(0F);
        }
    }

    @Override
    public void setExposureNeutral(final boolean neutral) {
        if (!isAttached()) return;

        // White marks no compensation and yellow any other value; the slider's bar and thumb
        // drawables switch to match.
        sliderVal.setTextColor(ContextCompat.getColor(getContext(), neutral ? R.color.colorWhite : R.color.colorYellow));
        slider.setProgressDrawable(ContextCompat.getDrawable(getContext(), neutral ? R.drawable.bar_exposure_progress : R.drawable.bar_exposure_progress_color));
        slider.setThumb(ContextCompat.getDrawable(getContext(), neutral ? R.drawable.bar_exposure_thumb : R.drawable.bar_exposure_thumb_color));
    }

    @Override
    public void setExposureValue(float value) {
        if (!isAttached()) return;

        // Locale.ENGLISH keeps a dot as the decimal sign, and one digit is kept: 0.66 shows as
        // "0.7" and -1 as "-1.0".
        sliderVal.setText(String.format(Locale.ENGLISH, "%.1f", value));
    }



    @Override
    public void placeExposureValue() {
        // Moves the value label so it follows the thumb; the slider's left and right paddings are
        // read as its vertical insets.
        float minMaxHeight = getResources().getDimension(R.dimen.camera_exposure_slider_min_max_height);
        int scrollableHeight = slider.getHeight() - slider.getPaddingLeft() - slider.getPaddingRight();
        int alignMinYPosition = 0;
        alignMinYPosition += slider.getTop();
        alignMinYPosition += slider.getPaddingLeft(); // Compound Padding
        // For a slider 600 px high with 20 px padding on each side, the scrollable height is 560;
        // progress 50 of 100 gives 560 * -50 / 100 = -280, so higher progress moves the label up.
        int currentProgressYPosition = scrollableHeight * -slider.getProgress() / slider.getMax();
        // Do the math
        int y = alignMinYPosition - sliderVal.getHeight() / 2 // Recalculate based on text's center
                + currentProgressYPosition
                + slider.getHeight() // Set from bottommost end
                - (slider.getPaddingLeft() + slider.getPaddingRight()) // Set padding correctly
                - (int) minMaxHeight; // Set side margins
        // With top 100, a label 40 px high and a min/max height of 30, the example gives 120 - 20
        // - 280 + 600 - 40 - 30 = 350; progress 0 gives 630.
        sliderVal.setY(y);
    }

   @Override
    public void showCountdown(int value, boolean showUnit) {
        // 0 shows "OFF"; any other value shows the number, with "s" when showUnit is set, for
        // example 3 gives "3s".
        timer.setText(value != 0 ? String.valueOf(value) + (showUnit ? "s" : "") : "OFF");
        timer.setAlpha(1F);
        // The label appears at full alpha, then fades out over 700 ms after a 300 ms delay.
        timer.animate().alphaBy(1F).alpha(0F).setStartDelay(300).setDuration(700);
    }

    public void showCoachMark() {
        // Skipped once the home coach mark setting is true, which onCoachMarkWallClick stores when
        // the user dismisses the mark.
        if (App.getUserSettings().getHomeCoachMark() || !isAttached()) return;

        coachMarkWall.setVisibility(View.VISIBLE);
        skyCoachMark.setVisibility(View.VISIBLE);
        skyCoachMark.requestLayout();
        skyCoachMark.invalidate();
    }

    @OnClick(R.id.camera_coach_mark_wall) public void onCoachMarkWallClick() {
        // Clicks are ignored unless the wall and all its parents are visible.
        if (!coachMarkWall.isShown()) return;

        hideCoachMark();
        // Storing the agreement keeps showCoachMark from showing the mark again.
        App.getUserSettings().setAgreement(UserAgreement.AgreeType.HomeCoachMark, true);
    }

    public void hideCoachMark() {
        if (!isAttached()) return;

        coachMarkWall.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getHostContext(), R.anim.alpha_fade_out_coach_mark);
        skyCoachMark.startAnimation(animation);
        skyCoachMark.setVisibility(View.INVISIBLE);
    }



    @Override
    public void showCameraError() {
        // Confirming the error dialog closes the host activity.
        PermissionDialog.ERROR_CAMERA
                .setPositiveListener((dialog, which) -> getActivity().finish())
                .show(getHostContext());
    }

    /*
     * ================================================================================
     * Private Initialization
     * ================================================================================
     */

    private void setupMenuFragments() {
        // Fragments already in their containers, for example after the activity is recreated, are
        // reused; only missing ones are created.
        topMenuFragment =
                hasFragment(topMenuContainerId) ? (TopMenuFragment) getFragment(topMenuContainerId) : TopMenuFragment.newInstance();
        moreMenuFragment =
                hasFragment(moreMenuContainerId) ? (MoreMenuFragment) getFragment(moreMenuContainerId) : MoreMenuFragment.newInstance();
        bottomMenuFragment =
                hasFragment(bottomMenuContainerId) ? (BottomMenuFragment) getFragment(bottomMenuContainerId) : BottomMenuFragment.newInstance();
        filterMenuFragment =
                hasFragment(filterMenuContainerId) ? (FilterMenuFragment) getFragment(filterMenuContainerId) : FilterMenuFragment.newInstance(FilterMenuFragment.ViewTarget.FRAGMENT_CAMERA);

        // All four are placed in one transaction; commit runs it later, not during this call.
        getChildFragmentManager().beginTransaction()
                .replace(topMenuContainerId, topMenuFragment)
                .replace(moreMenuContainerId, moreMenuFragment)
                .replace(bottomMenuContainerId, bottomMenuFragment)
                .replace(filterMenuContainerId, filterMenuFragment)
                .commit();
    }

    /*
     * ================================================================================
     * Private Methods
     * ================================================================================
     */

    /**
     * Check if camera touch preview is touched from inside of it.
     *
     * @return isWithinPreview
     */
    private boolean isWithinPreview(MotionEvent firstMotionEvent, MotionEvent otherMotionEvent) {
        // A gesture with one event is tested by its first point only; coordinates are cut to whole
        // pixels.
        if (otherMotionEvent == null)
            return previewRect.contains((int) firstMotionEvent.getX(), (int) firstMotionEvent.getY());

        //Both events must lie inside of preview.
        return previewRect.contains((int) firstMotionEvent.getX(), (int) firstMotionEvent.getY()) &&
                previewRect.contains((int) otherMotionEvent.getX(), (int) otherMotionEvent.getY());
    }

    /**
     * Set the height of view to equal navigation bar height when a soft navigation bar is shown.
     */
    private void adjustNavigationHeight() {
        if (!isAttached()) return;

        //Case: Navigation bar hidden.
        final int systemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        final boolean isNavigationHidden =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == (systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The spacer is only sized when the navigation bar is not hidden by system UI flags.
        final boolean policyIsOn = !isNavigationHidden;

        //Case: Tablet
        final int navigationHeight = ScreenUtils.getNavigationBarHeight(getContext());
        final int screenHeight = ScreenUtils.getScreenSize(getActivity()).y + navigationHeight;
        final float screenRatio = (float) ScreenUtils.getScreenSize(getActivity()).x / (float) screenHeight;
        // For example, a screen of 1080 x 2028 with a 132 px bar gives 1080 / 2160 = 0.5, which
        // counts as a phone; 1080 x 1920 with a 144 px bar gives 0.52 and does not.
        final boolean isPhone = screenRatio <= 0.5F;

        //Case: Navigation key
        final boolean hasPermanentKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        final boolean hasAnyHardwareKey = hasPermanentKey || hasBackKey;
        // A menu key or a back key counts as a hardware key, so soft keys are assumed only when
        // neither is found.
        final boolean softKeyPresent = !hasAnyHardwareKey;

        // Only when all three checks pass is the spacer view given the navigation bar's height;
        // otherwise it keeps its height from the layout.
        if (policyIsOn && isPhone && softKeyPresent) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) navigationHeightView.getLayoutParams();
            lp.height = ScreenUtils.getNavigationBarHeight(getContext());
            navigationHeightView.setLayoutParams(lp);
        }
    }
}
