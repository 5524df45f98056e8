/*
 * Shows the camera's secondary menu of timer, flash and grid icons and passes their taps to a
 * MoreMenuPresenter, which holds the state. The fragment creates and attaches the presenter in
 * onCreate. Once the view exists, it asks the presenter to push the current camera state into the
 * icons. It forwards resume and pause as presenter start and stop, and detaches the presenter on
 * destroy. Every view-update method the presenter calls returns without effect while isAttached()
 * is false.
 */
package com.lanvivio.soda.ui.home.camera.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvivio.soda.R;
import com.lanvivio.soda.location.ViewSetters;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class MoreMenuFragment extends BaseFragment implements MoreMenuView {

    private static final String TAG = "MoreMenuFragment";

    @BindView(R.id.more_menu_timer)
    public ImageView timer;
    @BindView(R.id.more_menu_flash)
    public ImageView flash;
    @BindView(R.id.more_menu_grid)
    public ImageView grid;
    @BindViews({R.id.more_menu_timer, R.id.more_menu_flash, R.id.more_menu_grid})
    public List<ImageView> icons;
    private MoreMenuPresenter presenter;

    /**
     * Builds the fragment with an empty arguments Bundle, so no options are passed in.
     */
    public static MoreMenuFragment newInstance() {
        MoreMenuFragment fragment = new MoreMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter is attached here, before onCreateView, so the refreshState call made there
     * already has this fragment as its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new MoreMenuPresenter();
        presenter.attach(this);
    }

    /**
     * refreshState runs after the base class has built the view and sets flash, timer, grid and
     * flash visibility in one pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        presenter.refreshState();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    /**
     * Pausing stops the presenter, and MoreMenuPresenter.onStop sets the shared flash mode to OFF.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    /**
     * Detaching unregisters the presenter from the home camera's listener lists and sets the close
     * mode to CLOSE.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.home_camera_menu_more;
    }

    /**
     * Rotates every icon in the icons list, passing angle and duration together as a two-element
     * list to ViewSetters.ROTATION.
     */
    @Override
    public void onRotate(float angle, int duration) {
        super.onRotate(angle, duration);
        ButterKnife.apply(icons, ViewSetters.ROTATION, Arrays.asList(new Object[]{angle, duration}));
    }

    /**
     * Picks the timer drawable for the four handled modes; any other mode leaves the icon as it
     * was.
     */
    @Override
    public void setTimerMode(CameraOptions.StartPosition mode) {
        if (!isAttached()) {
            return;
        }
        switch (mode) {
            case ZERO:
                timer.setImageResource(R.drawable.btn_timer_off);
                break;
            case THREE:
                timer.setImageResource(R.drawable.btn_timer_3s);
                break;
            case SEVEN:
                timer.setImageResource(R.drawable.btn_timer_7s);
                break;
            case TEN:
                timer.setImageResource(R.drawable.btn_timer_10s);
                break;
        }
    }

    @Override
    public void setFlashOn(boolean on) {
        if (!isAttached()) {
            return;
        }
        flash.setImageResource(on ? R.drawable.btn_flash_on : R.drawable.btn_flash_off);
    }

    @Override
    public void setGridOn(boolean on) {
        if (!isAttached()) {
            return;
        }
        grid.setImageResource(on ? R.drawable.btn_grid_on : R.drawable.btn_grid_off);
    }

    /**
     * Applies ViewSetters.ENABLED to all three icons at once.
     */
    @Override
    public void setIconsEnabled(boolean enabled) {
        if (!isAttached()) {
            return;
        }
        ButterKnife.apply(icons, ViewSetters.ENABLED, enabled);
    }

    /**
     * Camera facing decides flash visibility: the presenter calls showFlash for the back camera
     * and hideFlash for the front one.
     */
    @Override
    public void showFlash() {
        if (!isAttached()) {
            return;
        }
        flash.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFlash() {
        if (!isAttached()) {
            return;
        }
        flash.setVisibility(View.GONE);
    }

    /**
     * Click handlers only ask the presenter to change the shared camera state; the icon changes
     * later, when a presenter listener callback calls back into this fragment.
     */
    @OnClick(R.id.more_menu_timer)
    public void onTimerClick() {
        presenter.toggleTimer();
    }

    @OnClick(R.id.more_menu_flash)
    public void onFlashClick() {
        presenter.toggleFlash();
    }

    @OnClick(R.id.more_menu_grid)
    public void onGridClick() {
        presenter.toggleGrid();
    }
}
