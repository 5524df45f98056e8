/*
 * Drives the camera's top bar from the shared home-camera state in App.getHomeCamera(). attach
 * registers this presenter in eight listener lists there and detach removes it from the same
 * lists. Camera callbacks become icon, enabled-state and animation updates on the view. User
 * actions write new sky, close-mode, facing, flash and aspect-ratio values into that state. The
 * white or dark icon variant is chosen from whether the current aspect ratio is square.
 */
package com.lanvivio.soda.ui.home.camera.top;

import com.lanvivio.soda.App;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.base.BasePresenter;
import com.lanvivio.soda.ui.home.camera.CameraEventListener;

public class TopMenuPresenter extends BasePresenter<TopMenuView>
        implements CameraEventListener.CameraStateListener,
                CameraEventListener.IconsListener,
                CameraEventListener.MoreMenuListener,
                CameraEventListener.FilterParamsListener,
                CameraEventListener.CaptureSavedListener,
                CameraEventListener.PreviewListener,
                CameraEventListener.CaptureListener,
                CameraEventListener.AspectRatioListener {

    public TopMenuPresenter() {
    }

    @Override
    public void attach(TopMenuView view) {
        super.attach(view);

        // One list per listener interface declared above; detach removes from the same set.
        App.getHomeCamera().getIconsListeners().add(this);
        App.getHomeCamera().getCameraStateListeners().add(this);
        App.getHomeCamera().getFilterParamsListeners().add(this);
        App.getHomeCamera().getCaptureSavedListeners().add(this);
        App.getHomeCamera().getMoreMenuListeners().add(this);
        App.getHomeCamera().getCaptureListeners().add(this);
        App.getHomeCamera().getPreviewListeners().add(this);
        App.getHomeCamera().getAspectRatioListeners().add(this);
    }

    @Override
    public void detach() {
        super.detach();
        App.getHomeCamera().getIconsListeners().remove(this);
        App.getHomeCamera().getCameraStateListeners().remove(this);
        App.getHomeCamera().getFilterParamsListeners().remove(this);
        App.getHomeCamera().getCaptureSavedListeners().remove(this);
        App.getHomeCamera().getMoreMenuListeners().remove(this);
        App.getHomeCamera().getCaptureListeners().remove(this);
        App.getHomeCamera().getPreviewListeners().remove(this);
        App.getHomeCamera().getAspectRatioListeners().remove(this);
    }

    public void refreshState() {
        CameraOptions.AspectRatio ratio = App.getHomeCamera().getAspectRatio();
        // One light/dark choice, taken from the aspect ratio, is shared by every icon: the white
        // variant over the bar above the square preview.
        boolean whiteRatio = ratio.isSquare();
        getView().setSkyState(App.getHomeCamera().getFilterParams().isOn(), whiteRatio);
        // The more icon always starts closed here, whatever the current close mode;
        // onMoreMenuChanged and onAspectRatioChanged use the real mode.
        getView().setMoreMenuState(false, whiteRatio);
        getView().setRotateOn(whiteRatio);
        getView().setCloseOn(whiteRatio);
        getView().setAspectRatio(ratio, whiteRatio);
        // Icons start disabled and are enabled by onCameraStateChanged, onPreviewReady,
        // onCaptureFinished or onIconsChanged(true).
        getView().setIconsEnabled(false);
    }

    /**
     * Every start, which follows the fragment's resume, replays the show animation.
     */
    @Override
    public void onStart() {
        super.onStart();
        getView().showAnimation(null);
    }

    public void toggleSky() {
        App.getHomeCamera().setFilterParams(App.getHomeCamera().getFilterParams().toggleMode());
        // getView() must be non-null here, because tracking reads the view's host context.
        com.lanvivio.soda.events.CameraEvents.Companion.trackSkyButton(getView().getHostContext());
    }

    /**
     * Flips the shared close mode. MoreMenuPresenter then shows or hides its menu and this
     * presenter redraws the more icon, both through onMoreMenuChanged.
     */
    public void toggleMoreMenu() {
        App.getHomeCamera().setCloseMode(App.getHomeCamera().getCloseMode().toggle());
    }

    public void rotateCamera() {
        // Switches to the next camera; flash is first disallowed and then allowed only if the back
        // camera is active, and its mode is forced off.
        App.getHomeCamera().setBackMode(App.getHomeCamera().getBackMode().nextCamera());
        // For example, switching to the front camera leaves flash allowed false and switching to
        // the back leaves it true; either way flash mode ends OFF.
        App.getHomeCamera().setFlashAllowed(false);
        App.getHomeCamera().setFlashAllowed(App.getHomeCamera().getBackMode() == CameraOptions.BackMode.BACK);
        App.getHomeCamera().setFlashMode(CameraOptions.OverlayMode.OFF);
    }

    /**
     * Flash is disallowed before the ratio changes, so listeners see it already disallowed when
     * the new ratio arrives. Moving to a square ratio leaves the allowed flag as it was.
     */
    public void cycleAspectRatio() {
        CameraOptions.AspectRatio next = App.getHomeCamera().getAspectRatio().next();
        if (!next.isSquare()) {
            App.getHomeCamera().setFlashAllowed(false);
        }
        App.getHomeCamera().setAspectRatio(next);
    }

    /**
     * Enabling all icons also enables sky, so sky is reset from the filter's disabled flag right
     * after; when disabling, sky goes off with the rest.
     */
    @Override
    public void onIconsChanged(boolean enabled) {
        getView().setIconsEnabled(enabled);
        if (enabled) {
            getView().setSkyEnabled(!App.getHomeCamera().getFilterParams().isDisabled());
        }
    }

    /**
     * The light choice comes from the current aspect ratio, not from the filter.
     */
    @Override
    public void onFilterParamsChanged(CameraOptions.FilterParams filterParams) {
        getView().setSkyState(filterParams.isOn(), App.getHomeCamera().getAspectRatio().isSquare());
        getView().setSkyEnabled(!filterParams.isDisabled());
    }

    @Override
    public void onMoreMenuChanged(CameraOptions.CloseMode mode) {
        boolean isLight = App.getHomeCamera().getAspectRatio().isSquare();
        getView().setMoreMenuState(mode.isOpen(), isLight);
    }

    /**
     * Redraws every icon with the new ratio's light choice, while the more icon keeps the current
     * open state.
     */
    @Override
    public void onAspectRatioChanged(CameraOptions.AspectRatio ratio) {
        CameraOptions.FilterParams filterParams = App.getHomeCamera().getFilterParams();
        CameraOptions.CloseMode mode = App.getHomeCamera().getCloseMode();
        getView().setSkyState(filterParams.isOn(), ratio.isSquare());
        getView().setMoreMenuState(mode.isOpen(), ratio.isSquare());
        getView().setRotateOn(ratio.isSquare());
        getView().setCloseOn(ratio.isSquare());
        getView().setAspectRatio(ratio, ratio.isSquare());
    }

    /**
     * Icons are disabled whatever started is. The bar is hidden only when the timer is at zero, so
     * during a countdown it stays visible but disabled.
     */
    @Override
    public void onCaptureStarted(boolean started) {
        getView().setIconsEnabled(false);
        if (App.getHomeCamera().getTimerMode().isZero()) {
            getView().hideAnimation(null);
        }
    }

    /**
     * state is never read, which is why onPreviewReady and onCaptureFinished can pass null. Shows
     * the bar, enables all icons, then disables sky again if the filter is disabled.
     */
    @Override
    public void onCameraStateChanged(String state) {
        getView().showAnimation(null);
        getView().setIconsEnabled(true);
        getView().setSkyEnabled(!App.getHomeCamera().getFilterParams().isDisabled());
    }

    @Override
    public void onPreviewReady() {
        onCameraStateChanged(null);
    }

    @Override
    public void onCaptureFinished(String uri) {
        onCameraStateChanged(null);
    }

    /**
     * TopMenuFragment calls this just before finishing the activity, so the view and its host
     * context are still available.
     */
    public void logClose() {
        com.lanvivio.soda.events.CameraEvents.Companion.trackCameraExit(getView().getHostContext());
    }
}
