/*
 * Shows the camera's top bar of sky, rotate, more-menu, aspect-ratio and back icons and passes
 * taps to a TopMenuPresenter. The presenter is created and attached in onCreate, fills the icons
 * once the view exists, starts on resume and is detached on destroy. Most icon setters take a
 * light flag that picks the white drawable variant. Every setter returns without effect while
 * isAttached() is false.
 */
package com.lanvivio.soda.ui.home.camera.top;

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
import com.lanvivio.soda.ui.base.BaseActivity;
import com.lanvivio.soda.ui.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class TopMenuFragment extends BaseFragment implements TopMenuView {

    private static final String TAG = "TopMenuFragment";

    @BindView(R.id.top_menu_sky)
    public ImageView sky;
    @BindView(R.id.top_menu_rotate)
    public ImageView rotate;
    @BindView(R.id.top_menu_more_menu)
    public ImageView more;
    @BindView(R.id.top_menu_aspect_ratio)
    public ImageView aspectRatio;
    @BindView(R.id.top_menu_back)
    public ImageView close;
    @BindViews({R.id.top_menu_sky, R.id.top_menu_rotate, R.id.top_menu_more_menu, R.id.top_menu_aspect_ratio,
            R.id.top_menu_back})
    public List<ImageView> icons;
    private TopMenuPresenter presenter;

    /**
     * Builds the fragment with an empty arguments Bundle.
     */
    public static TopMenuFragment newInstance() {
        TopMenuFragment fragment = new TopMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TopMenuPresenter();
        presenter.attach(this);
    }

    /**
     * Runs after onCreate has attached the presenter, so refreshState can call back into this
     * fragment.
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
     * Pausing does not stop the presenter; only the base class's pause runs.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.home_camera_menu_top;
    }

    @Override
    public void onRotate(float angle, int duration) {
        super.onRotate(angle, duration);
        ButterKnife.apply(icons, ViewSetters.ROTATION, Arrays.asList(new Object[]{angle, duration}));
    }

    /**
     * Chooses among four cloud drawables. For example, on=true with light=false gives
     * btn_cloud_on, and on=false with light=true gives btn_cloud_off_w.
     */
    @Override
    public void setSkyState(boolean on, boolean light) {
        if (!isAttached()) {
            return;
        }

        if (on) {
            sky.setImageResource(light ? R.drawable.btn_cloud_on_w : R.drawable.btn_cloud_on);
        } else {
            sky.setImageResource(light ? R.drawable.btn_cloud_off_w : R.drawable.btn_cloud_off);
        }
    }

    /**
     * Also returns when more is null, which is its state after the view binding's unbind.
     */
    @Override
    public void setMoreMenuState(boolean open, boolean light) {
        if (!isAttached() || more == null) {
            return;
        }

        if (open) {
            more.setImageResource(light ? R.drawable.btn_menu_on_w : R.drawable.btn_menu_on);
        } else {
            more.setImageResource(light ? R.drawable.btn_menu_off_w : R.drawable.btn_menu_off);
        }
    }

    @Override
    public void setRotateOn(boolean light) {
        if (!isAttached()) {
            return;
        }

        rotate.setImageResource(light ? R.drawable.btn_change_w : R.drawable.btn_change);
    }

    @Override
    public void setCloseOn(boolean light) {
        if (!isAttached()) {
            return;
        }

        close.setImageResource(light ? R.drawable.btn_back_w : R.drawable.btn_back);
    }

    /**
     * RATIO_3_4 shows the 4_3 drawable and RATIO_FULL the 16_9 one; any other ratio leaves the
     * icon unchanged.
     */
    @Override
    public void setAspectRatio(CameraOptions.AspectRatio ratio, boolean light) {
        if (!isAttached()) {
            return;
        }

        switch (ratio) {
            case RATIO_1_1:
                aspectRatio.setImageResource(light ? R.drawable.btn_ratio_1_1_w : R.drawable.btn_ratio_1_1);
                break;
            case RATIO_3_4:
                aspectRatio.setImageResource(light ? R.drawable.btn_ratio_4_3_w : R.drawable.btn_ratio_4_3);
                break;
            case RATIO_FULL:
                aspectRatio.setImageResource(light ? R.drawable.btn_ratio_16_9_w : R.drawable.btn_ratio_16_9);
                break;
        }
    }

    /**
     * Applies ENABLED_ALPHA to the sky icon only, so sky can be disabled while the others stay
     * enabled.
     */
    @Override
    public void setSkyEnabled(boolean enabled) {
        if (!isAttached()) {
            return;
        }

        ButterKnife.apply(sky, ViewSetters.ENABLED_ALPHA, enabled);
    }

    /**
     * Covers all five icons, sky included; callers that want sky to differ call setSkyEnabled
     * afterwards.
     */
    @Override
    public void setIconsEnabled(boolean enabled) {
        if (!isAttached()) {
            return;
        }

        ButterKnife.apply(icons, ViewSetters.ENABLED_ALPHA, enabled);
    }

    @OnClick(R.id.top_menu_sky)
    public void onSkyClick() {
        presenter.toggleSky();
    }

    @OnClick(R.id.top_menu_more_menu)
    public void onMoreMenuClick() {
        presenter.toggleMoreMenu();
    }

    @OnClick(R.id.top_menu_rotate)
    public void onRotateClick() {
        presenter.rotateCamera();
    }

    @OnClick(R.id.top_menu_aspect_ratio)
    public void onAspectRatioClick() {
        presenter.cycleAspectRatio();
    }

    /**
     * Logs the exit before finishing. The host activity must be a BaseActivity, or the cast throws
     * ClassCastException.
     */
    @OnClick(R.id.top_menu_back)
    public void onCloseClick() {
        presenter.logClose();
        ((BaseActivity) getActivity()).finishToFront();
    }
}
