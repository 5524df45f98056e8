package com.lanvivio.soda.ui.home.camera.top;

import android.view.animation.Animation;

import com.lanvivio.soda.App;
import com.lanvivio.soda.analytics.CameraEvents;
import com.lanvivio.soda.settings.EventOpt;
import com.lanvivio.soda.ui.base.BasePresenter;
import com.lanvivio.soda.ui.home.camera.CameraEventListener;

/**
 * Drives the top bar from the shared home camera's state and events.
 */
public class TopMenuPresenter extends BasePresenter<TopMenuView>
        implements CameraEventListener.CameraStateListener,
                CameraEventListener.IconsListener,
                CameraEventListener.SettingsListener,
                CameraEventListener.FilterParamsListener,
                CameraEventListener.CaptureStartListener,
                CameraEventListener.PreviewListener,
                CameraEventListener.CaptureListener,
                CameraEventListener.AspectRatioListener {

    public TopMenuPresenter() {
    }

    @Override
    public void attach(TopMenuView view) {
        super.attach(view);

        // Some of these lists, such as facing and flash, do not match the listener interfaces
        // declared above; detach removes from the same set.
        App.getHomeCamera().getIconsListeners().add(this);
        App.getHomeCamera().getCameraStateListeners().add(this);
        App.getHomeCamera().getFacingListeners().add(this);
        App.getHomeCamera().getShutterListeners().add(this);
        App.getHomeCamera().getSettingsListeners().add(this);
        App.getHomeCamera().getCaptureListeners().add(this);
        App.getHomeCamera().getFlashListeners().add(this);
        App.getHomeCamera().getAspectRatioListeners().add(this);
    }

    @Override
    public void detach() {
        super.detach();
        App.getHomeCamera().getIconsListeners().remove(this);
        App.getHomeCamera().getCameraStateListeners().remove(this);
        App.getHomeCamera().getFacingListeners().remove(this);
        App.getHomeCamera().getShutterListeners().remove(this);
        App.getHomeCamera().getSettingsListeners().remove(this);
        App.getHomeCamera().getCaptureListeners().remove(this);
        App.getHomeCamera().getFlashListeners().remove(this);
        App.getHomeCamera().getAspectRatioListeners().remove(this);
    }

    public void refreshState() {
        EventOpt.AspectRatio ratio = App.getHomeCamera().getAspectRatio();
        // One light/dark choice, taken from the aspect ratio, is shared by every icon.
        boolean whiteRatio = ratio.isWhite();
        getView().setSkyState(App.getHomeCamera().getFilterParams().isSkyOn(), whiteRatio);
        // The more menu is always shown closed at first, whatever the current close mode is.
        getView().setMoreMenuState(false, whiteRatio);
        getView().setRotateOn(whiteRatio);
        getView().setCloseOn(whiteRatio);
        getView().setAspectRatio(ratio, whiteRatio);
        // Icons start disabled and are enabled by onCameraStateChanged once the preview or camera
        // state reports in.
        getView().setIconsEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        getView().showAnimation((Animation) null);
    }

    public void cancelCalls() {
        App.getHomeCamera().setFilterParams(App.getHomeCamera().getFilterParams().toggleSky());
        // Needs an attached view for the host context.
        CameraEvents.Companion.logSkyToggle(getView().getHostContext());
    }

    public void toggleMoreMenu() {
        // Cycles the close mode; MoreMenuPresenter.detach always resets it to CLOSE.
        App.getHomeCamera().setCloseMode(App.getHomeCamera().getCloseMode().next());
    }

    public void rotateCamera() {
        // Flash is first disallowed and then allowed only if the back camera is active, and its
        // mode is forced off.
        App.getHomeCamera().setFlashAllowed(false);
        App.getHomeCamera().setFlashAllowed(App.getHomeCamera().getBackMode().isBack());
        App.getHomeCamera().setFlashMode(EventOpt.OverlayMode.OFF);
    }

    public void cycleAspectRatio() {
        EventOpt.AspectRatio next = App.getHomeCamera().getAspectRatio().next();
        // Ratios that are not white disallow the flash before the switch takes effect.
        if (!next.isWhite()) {
            App.getHomeCamera().setFlashAllowed(false);
        }
        App.getHomeCamera().setAspectRatio(next);
    }

    @Override
    public void onIconsChanged(boolean enabled) {
        getView().setIconsEnabled(enabled);
        if (enabled) {
            // Sky stays disabled while the filter params are locked, even when the other icons are
            // enabled.
            getView().setSkyEnabled(!App.getHomeCamera().getFilterParams().isLocked());
        }
    }

    @Override
    public void onSettingsChanged(EventOpt.FilterParams filterParams) {
        getView().setSkyState(filterParams.isSkyOn(), App.getHomeCamera().getAspectRatio().isWhite());
        getView().setSkyEnabled(!filterParams.isLocked());
    }

    @Override
    public void onShutterStateChanged(EventOpt.CloseMode mode) {
        boolean isLight = App.getHomeCamera().getAspectRatio().isWhite();
        // mode.isOn() marks the menu as open.
        getView().setMoreMenuState(mode.isOn(), isLight);
    }

    @Override
    public void onAspectRatioChanged(EventOpt.AspectRatio ratio) {
        EventOpt.FilterParams filterParams = App.getHomeCamera().getFilterParams();
        EventOpt.CloseMode mode = App.getHomeCamera().getCloseMode();
        getView().setSkyState(filterParams.isSkyOn(), ratio.isWhite());
        getView().setMoreMenuState(mode.isOn(), ratio.isWhite());
        getView().setRotateOn(ratio.isWhite());
        getView().setCloseOn(ratio.isWhite());
        // Every icon is redrawn, because the light/dark variant depends on the ratio.
        getView().setAspectRatio(ratio, ratio.isWhite());
    }

    @Override
    public void onCaptureStarted(boolean started) {
        getView().setIconsEnabled(false);
        // With the timer on, the bar stays visible during capture; the icons are disabled in both
        // cases.
        if (!App.getHomeCamera().getTimerMode().isOn()) {
            getView().hideAnimation(null);
        }
    }

    @Override
    public void onCameraStateChanged(String state) {
        getView().showAnimation((Animation) null);
        getView().setIconsEnabled(true);
        getView().setSkyEnabled(!App.getHomeCamera().getFilterParams().isLocked());
    }

    @Override
    public void onPreviewReady() {
        // The state string is ignored, so passing null here is fine.
        onCameraStateChanged(null);
    }

    @Override
    public void onCaptureFinished(String uri) {
        onCameraStateChanged(null);
    }

    public void logClose() {
        CameraEvents.Companion.logClose(getView().getHostContext());
    }
}
