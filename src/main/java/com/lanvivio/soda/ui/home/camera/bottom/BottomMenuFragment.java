/*
 * Renders the camera screen's bottom bar of gallery, shutter, filter and timer buttons, and
 * forwards every click to a BottomMenuPresenter. The presenter calls back through BottomMenuView
 * to move, scale and re-skin the views. It is created and attached in onCreate, pushes the first
 * icon state once the view exists, and is detached in onDestroy. Layout offsets depend on a
 * guideline whose Y is only known after layout, so onGlobalLayout re-syncs them without animation.
 * The filter-open state decides container offsets and shutter scale, and the fullscreen and
 * new-filter states choose the icon drawables.
 */
package com.lanvivio.soda.ui.home.camera.bottom;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.GalleryActivityExtra;
import com.lanvivio.soda.dialog.Navigator;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.location.ViewSetters;
import com.lanvivio.soda.ui.base.BaseFragment;
import com.lanvivio.soda.ui.home.HomeActivity;
import com.lanvivio.soda.ui.home.camera.ShutterView;

import java.util.Arrays;
import java.util.List;

public class BottomMenuFragment extends BaseFragment implements BottomMenuView {
    private static final String TAG = "BottomMenuFragment";
    @BindView(R.id.bottom_menu_main_container) public ConstraintLayout mainContainer;
    @BindView(R.id.bottom_menu_timer_container) public ConstraintLayout timerContainer;
    @BindView(R.id.bottom_menu_filter_opened_guideline_top) public Guideline guideTopOnOpenedFilter;
    @BindInt(R.integer.base_view_anim_duration) public int animDuration;

    private final int mainContainerId = R.id.bottom_menu_main_container;
    private final int timerContainerId = R.id.bottom_menu_timer_container;

    @BindView(R.id.bottom_menu_gallery) public ImageView gallery;
    @BindView(R.id.bottom_menu_shutter) public ShutterView shutter;
    @BindView(R.id.bottom_menu_filter) public ImageView filter;
    @BindViews({R.id.bottom_menu_gallery, R.id.bottom_menu_shutter, R.id.bottom_menu_filter}) public List<View> icons;

    private BottomMenuPresenter presenter;

    public static BottomMenuFragment newInstance() {
        BottomMenuFragment fragment = new BottomMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives from onCreate to onDestroy, and attach puts it on the shared home
        // camera's listener lists for that whole span.
        presenter = new BottomMenuPresenter();
        presenter.attach(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Called after the base fragment has produced the view, so the icon setters that
        // initialize calls have views to act on.
        presenter.initialize();
        return view;
    }

    @Override public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Detach unregisters every camera listener; without it the shared home camera would keep
        // calling into a destroyed fragment.
        presenter.detach();
    }

    @Override public void onGlobalLayout() {
        super.onGlobalLayout();
        // The guideline read by the setters has its final Y only after layout, so the offsets and
        // shutter scale are reapplied here, without animation.
        presenter.syncLayoutToEditMode();
    }

    @Override public void onRotate(float angle, int duration) {
        super.onRotate(angle, duration);
        // Rotates the gallery, shutter and filter icons together; the setter receives angle and
        // duration as a two-element list.
        ButterKnife.apply(icons, ViewSetters.ROTATION, Arrays.asList(new Object[]{angle, duration}));
    }

    /**
     * Entry point for callers outside the click bindings; it requests a capture flagged as a long
     * click, but only while the shutter view is enabled, whereas a tap reaches the presenter with
     * false.
     */
    public void onShutterPressed() {
        if (shutter.isEnabled()) {
            shutterClick(true);
        }
    }

    @Override public void setMainOpened(boolean isFilterOpened, boolean isAnimated) {
        // An open filter pushes the main container down to the guideline's Y and a closed one puts
        // it back at 0; with the guideline at 420 px the offset is 420.
        int maxHeight = 0;
        if (isFilterOpened) {
            maxHeight = (int) guideTopOnOpenedFilter.getY();
        }

        // The animated path uses the duration read from resources at bind time, and the immediate
        // path places the container at once.
        if (isAnimated) {
            mainContainer.animate()
                    .y(0)
                    .translationY(maxHeight)
                    .setDuration(animDuration);
        } else {
            mainContainer.setY(maxHeight);
        }
    }

    @Override public void setTimerOpened(boolean isFilterOpened) {
        // Same offset rule as setMainOpened, but always applied instantly.
        int maxHeight = 0;

        if (isFilterOpened) {
            maxHeight = (int) guideTopOnOpenedFilter.getY();
        }
        timerContainer.setY(maxHeight);
    }

    @Override public void setShutterScaled(boolean isFilterOpened, boolean isAnimated) {
        // Shrinks the shutter to 62.5% while the filter menu is open and restores full size when
        // it is closed.
        final float scale = isFilterOpened
                ? (0.625f)
                : 1f;

        if (isAnimated) {
            shutter.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(animDuration);
        } else {
            shutter.setScaleX(scale);
            shutter.setScaleY(scale);
        }
    }

    @Override public void startShutterAnimation() {
        // Presenter callbacks can arrive whenever the presenter is attached, so view work is
        // skipped while the fragment is not attached.
        if (!isAttached()) {
            return;
        }
        shutter.startShutterAnimation();
    }

    @Override public void stopShutterAnimation() {
        if (!isAttached()) {
            return;
        }
        shutter.stopShutterAnimation();
    }

    @Override public void setGalleryIcon(boolean isFullscreen) {
        if (!isAttached()) {
            return;
        }
        gallery.setImageResource(isFullscreen
                ? R.drawable.btn_album
                : R.drawable.btn_album_w);
    }

    @Override public void setFilterIcon(boolean newFilterAvailable, boolean isFilterOpened, boolean isFullscreen) {
        if (!isAttached()) {
            return;
        }
        // Picks one of six drawables: an open filter menu always shows the on icon whatever
        // newFilterAvailable says, otherwise availability picks the new or plain icon, and
        // isFullscreen chooses between the two variants of each.
        if (isFilterOpened) {
            filter.setImageResource(isFullscreen
                    ? R.drawable.btn_filter_on
                    : R.drawable.btn_filter_on_w);
        } else {
            if (newFilterAvailable) {
                filter.setImageResource(isFullscreen
                        ? R.drawable.btn_filter_new
                        : R.drawable.btn_filter_new_w);
            } else {
                filter.setImageResource(isFullscreen
                        ? R.drawable.btn_filter
                        : R.drawable.btn_filter_w);
            }
        }
    }

    @Override public void setIconsEnabled(boolean enabled) {
        if (!isAttached()) {
            return;
        }
        // Applies the enabled-with-alpha setter to the three listed icons; the timer button is not
        // in the list and keeps its state.
        ButterKnife.apply(icons, ViewSetters.ENABLED_ALPHA, enabled);
    }

    @Override public void showTimer() {
        // INVISIBLE rather than GONE keeps the main container's space in the layout.
        mainContainer.setVisibility(View.INVISIBLE);
        timerContainer.setVisibility(View.VISIBLE);
        // Animates the timer panel to Y 0, replacing any guideline offset that setTimerOpened
        // placed on it.
        timerContainer.animate()
                .y(0)
                .setDuration(animDuration);
    }

    @Override public void showMain() {
        // Only swaps visibility; positions stay where the last setter calls left them.
        mainContainer.setVisibility(View.VISIBLE);
        timerContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Both shutter entry points pass through here, differing only in the long-click flag.
     */
    private void shutterClick(boolean isLongClick) {
        presenter.onShutterClick(isLongClick);
    }

    @Override protected int getLayoutResId() {
        return R.layout.home_camera_menu_bottom;
    }

    @OnClick(R.id.bottom_menu_gallery)
    public void onGalleryClick() {
        // The presenter records the close mode and the gallery event before the gallery screen is
        // launched with the gallery request code and an extra naming HomeActivity.
        presenter.openGallery();
        Navigator.Companion.launchFromFragmentWithExtra(this,
                RequestCodes.GalleryRequest.INSTANCE, new GalleryActivityExtra(HomeActivity.class)
        );
    }

    @OnClick(R.id.bottom_menu_shutter)
    public void onShutterClick() {
        shutterClick(false);
    }

    @OnClick(R.id.bottom_menu_filter)
    public void onFilterClick() {
        presenter.openFilterMenu();
    }

    @OnClick(R.id.bottom_menu_timer)
    public void onTimerClick() {
        // The timer button has no field binding, only this click handler.
        presenter.toggleTimer();
    }
}
