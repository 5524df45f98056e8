/*
 * Hosts a horizontal strip of filters, an intensity slider with a floating value label, and
 * coach-mark text, leaving every decision to a presenter picked from the ViewTarget argument.
 * newInstance stores the target, and onCreate reads it to build a camera or photo presenter and
 * attach this view. That order means the presenter already exists when onCreateView wires the
 * recycler, adapter and slider to it. The presenter drives the screen back through FilterMenuView:
 * slider position, visibility, enablement and progress, list scrolling and coach-mark text.
 * Swipes, filter selections and slider progress travel the other way, from this fragment into the
 * presenter.
 */
package com.lanvivio.soda.ui.filter.menu;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnTouch;

import com.lanvivio.soda.R;
import com.lanvivio.soda.location.AnimationHelper;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.ui.base.BaseFragment;
import com.lanvivio.soda.ui.base.BaseGestureHandler;
import com.lanvivio.soda.ui.filter.menu.adapter.FilterMenuAdapter;
import com.lanvivio.soda.ui.filter.menu.presenter.CameraFilterPresenter;
import com.lanvivio.soda.ui.filter.menu.presenter.FilterMenuPresenter;
import com.lanvivio.soda.ui.filter.menu.presenter.PhotoFilterPresenter;
import com.lanvivio.soda.ui.filter.menu.slider.SliderChangeListener;
import com.bumptech.glide.Glide;

public class FilterMenuFragment extends BaseFragment implements FilterMenuView, FilterMenuAdapter.OnFilterSelectedListener,
        SliderChangeListener.ProgressListener {
    /**
     * Log tag
     */
    private static final String TAG = "FilterMenuFragment";

    @BindView(R.id.filter_menu_coach_mark_guideline_start)
    public Guideline coachMarkGuideStart;
    @BindView(R.id.filter_menu_coach_mark_guideline_end)
    public Guideline coachMarkGuideEnd;
    @BindView(R.id.filter_menu_recycler)
    public RecyclerView recyclerView;
    @BindView(R.id.filter_menu_slider_container)
    public ConstraintLayout sliderContainer;
    @BindView(R.id.filter_menu_slider)
    public SeekBar slider;
    @BindView(R.id.filter_menu_slider_value)
    public TextView sliderVal;
    @BindView(R.id.filter_menu_coach_mark)
    public TextView coachMark;

    private FilterMenuPresenter presenter;

    private FilterMenuAdapter adapter;

    /**
     * Screen X of the slider, refreshed on every global layout. Zero means it has not been
     * measured yet, and onTouchSliderContainerArea then ignores touches.
     */
    private int sliderOffsetX;

    /**
     * The key "Target.View" must match the one readTargetArgument reads back.
     */
    public static FilterMenuFragment newInstance(ViewTarget target) {
        final FilterMenuFragment fragment = new FilterMenuFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable("Target.View", target);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before attach, because readTargetArgument is what creates the presenter.
        readTargetArgument();
        presenter.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The setup steps below dereference bound views, so a missing layout fails fast here
        // instead.
        if (view == null) {
            throw new NullPointerException("Failed to create FilterMenuFragment");
        }
        // setupRecycler creates the adapter that setSliderEnabled, scrollToItem and
        // onSelectionChanged use, so the presenter must not call those before this point.
        setupRecycler();
        setupSlider();
        notifyConfigChanged();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
        // Pausing closes the slider, and hideSlider is a no-op if it is already hidden.
        hideSlider(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public void onGlobalLayout() {
        // Runs after each layout pass, so the slider's screen offset and its placement by the
        // presenter are based on measured sizes.
        super.onGlobalLayout();
        cacheSliderOffset();
        presenter.setupSlider();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.showCoachMark();
    }

    public boolean onSwipe(BaseGestureHandler.GestureEvent event, MotionEvent start, MotionEvent finish) {
        // True only when the root view exists and is shown; the presenter gets this flag with both
        // swipe directions.
        final boolean isEventInView = getView() != null && getView().isShown();
        switch (event) {
            case ON_SWIPE_RIGHT:
                return presenter.onPreviousRequested(isEventInView);
            case ON_SWIPE_LEFT:
                return presenter.onNextRequested(isEventInView);
            // Gestures other than horizontal swipes are not consumed.
            default:
                return false;
        }
    }

    public boolean isTouchInSlider(MotionEvent event) {
        final Rect rect = new Rect();
        sliderContainer.getGlobalVisibleRect(rect);
        // Keeps the container's visible rect but replaces its top with its bottom plus the Y that
        // setSliderY stored in the tag. setSliderY must have run first, because the cast fails on
        // a missing tag.
        rect.top = rect.bottom + (int) sliderContainer.getTag();
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void setSliderY(float y) {
        // The presenter may call this while the view fields are not bound; they are null then.
        if (sliderContainer == null) {
            return;
        }
        sliderContainer.setY(y);
        // Stored as an int for isTouchInSlider.
        sliderContainer.setTag((int) y);
    }

    @Override
    public void setSliderEnabled(boolean enabled) {
        // A frozen layout stops the list from scrolling, and disabled adapter clicks stop
        // selection, so the whole menu is locked together.
        recyclerView.setLayoutFrozen(!enabled);
        adapter.setClickEnabled(enabled);
        slider.setEnabled(enabled);
    }

    @Override
    public void toggleSlider() {
        // Both ternaries read the visibility before it changes: a visible slider fades out and
        // becomes INVISIBLE, a hidden one fades in and becomes VISIBLE.
        sliderContainer.startAnimation(isSliderVisible() ? AnimationHelper.fadeOutAnimation(getHostContext()) : AnimationHelper.fadeInAnimation(getHostContext()));
        sliderContainer.setVisibility(isSliderVisible() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void hideSlider(boolean animate) {
        // Also covers unbound views, because isSliderVisible is false when sliderContainer is
        // null.
        if (!isSliderVisible()) {
            return;
        }
        if (animate) {
            sliderContainer.startAnimation(AnimationHelper.fadeOutAnimation(getHostContext()));
        }
        sliderContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSliderProgressChanged(int progress) {
        // The label position is computed from slider.getProgress(), so the progress must be set
        // before the label is moved.
        setSliderProgress(progress);
        setSliderLabel(String.valueOf(progress));
        updateSliderLabelPosition();
    }

    public boolean isSliderVisible() {
        return sliderContainer != null && sliderContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void scrollToItem(int index, boolean smooth) {
        // Index 0 without smoothing first jumps to the start; the centring computation below still
        // runs afterwards.
        if (index == 0 && !smooth) {
            recyclerView.scrollToPosition(0);
        }

        // Assumes equal item widths. For example, a range of 1000 with 10 items gives itemSize
        // 100, so index 3 is centred at 350. An extent of 400 puts screenCenter at 200, so
        // finalScroll is 150; with 50 already scrolled, the list moves by 100.
        final int itemSize = recyclerView.computeHorizontalScrollRange() / adapter.getItemCount();
        final int itemPositionCenter = itemSize * index + itemSize / 2;
        final int screenCenter = recyclerView.computeHorizontalScrollExtent() / 2;
        final int finalScroll = itemPositionCenter - screenCenter;
        final int alreadyScrolled = recyclerView.computeHorizontalScrollOffset();
        if (smooth) {
            recyclerView.smoothScrollBy(finalScroll - alreadyScrolled, 0);
        } else {
            recyclerView.scrollBy(finalScroll - alreadyScrolled, 0);
        }
    }

    @Override
    public void showCoachMark(String text) {
        coachMark.setText(text);
    }

    @Override
    public void onSelectionChanged(int previousSelectedItemPosition, int currentSelectedItemPosition,
                                   boolean animateNewSelectedChange) {
        // Looks up the filter at the new position; the presenter decides whether to apply it.
        final Filter filter = adapter.getFilters().get(currentSelectedItemPosition);
        presenter.shouldSelectFilter(filter, previousSelectedItemPosition, currentSelectedItemPosition, animateNewSelectedChange);
    }

    @Override
    public void onProgress(int progress) {
        presenter.setIntensity(progress);
    }

    @OnTouch
    public boolean onTouchSliderContainerArea(View view, MotionEvent event) {
        // Touches pass through until the slider's offset has been cached and the slider is shown.
        if (sliderOffsetX == 0 || !slider.isShown()) {
            return false;
        }
        // Forward the touch to the slider as a move, shifted into the slider's coordinates
        event.setAction(MotionEvent.ACTION_MOVE);
        event.setLocation(event.getX() - sliderOffsetX, event.getY());
        // Returns the slider's own result, so the container consumes the touch only when the
        // slider handles it.
        return slider.onTouchEvent(event);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.filter_menu;
    }

    //region Initialization
    private void readTargetArgument() {
        // Arguments exist only when the fragment was created through newInstance.
        if (getArguments() == null) {
            throw new AssertionError("Arguments is null");
        }
        final ViewTarget target = (ViewTarget) getArguments().getSerializable("Target.View");
        if (target == null) {
            throw new NullPointerException();
        }
        // Each ViewTarget maps to its own presenter type.
        switch (target) {
            case FRAGMENT_CAMERA:
                presenter = new CameraFilterPresenter();
                break;
            case ACTIVITY_PHOTO:
                presenter = new PhotoFilterPresenter();
                break;
        }
    }

    private void setupRecycler() {
        // The Glide request manager is tied to this fragment's lifecycle, and the fragment itself
        // receives selection callbacks.
        adapter = new FilterMenuAdapter(Glide.with(this), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext(), LinearLayoutManager.HORIZONTAL, false));
        // The presenter uses the adapter both to push data and to control it. reloadFilters runs
        // last, after the adapter is attached to the recycler.
        presenter.setAdapterUpdates(adapter);
        presenter.setAdapterControls(adapter);
        presenter.reloadFilters();
    }
    //endregion

    //region Slider management
    private void setupSlider() {
        // The wrapper reports progress to onProgress, which forwards it to presenter.setIntensity.
        slider.setOnSeekBarChangeListener(SliderChangeListener.create(this));
    }

    //endregion

    //region UI reaction
    private void notifyConfigChanged() {
        presenter.showCoachMark();
    }
    //endregion

    //region Layout utils
    private void cacheSliderOffset() {
        final int[] location = new int[2];
        slider.getLocationOnScreen(location);
        // getLocationOnScreen fills the array with x then y; only x is kept.
        sliderOffsetX = location[0];
    }

    private void setSliderProgress(int progress) {
        slider.setProgress(progress);
    }

    private void setSliderLabel(String text) {
        sliderVal.setText(text);
    }

    private void updateSliderLabelPosition() {
        final int sliderPaddingWidth = slider.getPaddingLeft() + slider.getPaddingRight();
        final int sliderBarStart = slider.getLeft() + slider.getPaddingLeft();
        final int progressBarWidth = slider.getWidth() - sliderPaddingWidth;
        final int totalProgressCount = slider.getMax();
        // Example: left 40, padding 16 and 16, width 232 gives a bar 200 wide starting at 56. With
        // max 100 and progress 25, the offset is 50; a label 30 wide then goes to x = 56 + 50 - 15
        // = 91.
        final int progressBarOffset = (progressBarWidth) * slider.getProgress() / totalProgressCount;

        final int redundantSliderPaddingOffset = sliderBarStart + progressBarOffset;
        final int centeringCenterOffset = redundantSliderPaddingOffset - sliderVal.getWidth() / 2;

        sliderVal.setX(centeringCenterOffset);
    }
    //endregion

    /**
     * The screen hosting the filter menu; selects the presenter to use.
     */
    public enum ViewTarget {
        /**
         * The screen for camera capturing.
         */
        FRAGMENT_CAMERA,

        /**
         * The screen for editing/viewing resulting image.
         */
        ACTIVITY_PHOTO
    }
}
