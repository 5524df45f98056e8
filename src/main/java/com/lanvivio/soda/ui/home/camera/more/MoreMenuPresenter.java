/*
 * Keeps the more menu's icons in step with the shared home-camera state from App.getHomeCamera().
 * On attach it registers itself in six listener lists there and turns each callback into a view
 * update. User taps arrive as toggle calls that write new timer, flash or grid modes back into
 * that shared state. detach undoes the registration and closes the menu, and onStop turns flash
 * off.
 */
package com.lanvivio.soda.ui.home.camera.more;

import com.lanvivio.soda.App;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.base.BasePresenter;
import com.lanvivio.soda.ui.home.camera.CameraEventListener;

public class MoreMenuPresenter extends BasePresenter<MoreMenuView>
        implements CameraEventListener.IconsListener,
                CameraEventListener.GridListener,
                CameraEventListener.FacingListener,
                CameraEventListener.TimerListener,
                CameraEventListener.MoreMenuListener,
                CameraEventListener.FlashListener {

    public MoreMenuPresenter() {
    }

    @Override
    public void attach(MoreMenuView view) {
        super.attach(view);

        // One list per listener interface declared above; detach removes from exactly the same
        // lists.
        App.getHomeCamera().getIconsListeners().add(this);
        App.getHomeCamera().getGridListeners().add(this);
        App.getHomeCamera().getFacingListeners().add(this);
        App.getHomeCamera().getMoreMenuListeners().add(this);
        App.getHomeCamera().getTimerListeners().add(this);
        App.getHomeCamera().getFlashListeners().add(this);
    }

    @Override
    public void detach() {
        super.detach();
        App.getHomeCamera().getIconsListeners().remove(this);
        App.getHomeCamera().getGridListeners().remove(this);
        App.getHomeCamera().getFacingListeners().remove(this);
        App.getHomeCamera().getMoreMenuListeners().remove(this);
        App.getHomeCamera().getTimerListeners().remove(this);
        App.getHomeCamera().getFlashListeners().remove(this);
        // Removal happens before this call, so if setCloseMode notifies MoreMenuListeners, this
        // presenter is no longer among them.
        App.getHomeCamera().setCloseMode(CameraOptions.CloseMode.CLOSE);
    }

    /**
     * Pulls the current flash, timer, grid and facing values and pushes them to the view. Facing
     * goes through onCameraFacingChanged, so flash visibility follows the same rule as live facing
     * changes.
     */
    public void refreshState() {
        getView().setFlashOn(App.getHomeCamera().getFlashMode().isOn());
        getView().setTimerMode(App.getHomeCamera().getTimerMode());
        getView().setGridOn(App.getHomeCamera().getGridMode().isOn());
        onCameraFacingChanged(App.getHomeCamera().getBackMode());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Every stop, and so every pause of the fragment, resets the shared flash mode to OFF.
     */
    @Override
    public void onStop() {
        super.onStop();
        App.getHomeCamera().setFlashMode(CameraOptions.OverlayMode.OFF);
    }

    /**
     * Only writes the toggled mode; the icon is redrawn when onFlashChanged reports the new mode.
     */
    public void toggleFlash() {
        App.getHomeCamera().setFlashMode(App.getHomeCamera().getFlashMode().toggle());
    }

    public void toggleGrid() {
        App.getHomeCamera().setGridMode(App.getHomeCamera().getGridMode().toggle());
    }

    @Override
    public void onIconsChanged(boolean enabled) {
        getView().setIconsEnabled(enabled);
    }

    @Override
    public void onFlashChanged(CameraOptions.OverlayMode mode) {
        getView().setFlashOn(mode.isOn());
    }

    @Override
    public void onGridChanged(CameraOptions.OnOffState state) {
        getView().setGridOn(state.isOn());
    }

    /**
     * Facing values other than FRONT and BACK leave flash visibility unchanged.
     */
    @Override
    public void onCameraFacingChanged(CameraOptions.BackMode facing) {
        switch (facing) {
            case FRONT:
                getView().hideFlash();
                break;
            case BACK:
                getView().showFlash();
                break;
        }
    }

    /**
     * Advances to the next timer mode; the icon changes only when onTimerChanged delivers it.
     */
    public void toggleTimer() {
        App.getHomeCamera().setTimerMode(App.getHomeCamera().getTimerMode().next());
    }

    @Override
    public void onTimerChanged(CameraOptions.StartPosition mode) {
        getView().setTimerMode(mode);
    }

    /**
     * OPEN plays the view's show animation and CLOSE its hide animation; other modes do nothing.
     */
    @Override
    public void onMoreMenuChanged(CameraOptions.CloseMode mode) {
        switch (mode) {
            case OPEN:
                getView().showAnimation(null);
                break;
            case CLOSE:
                getView().hideAnimation(null);
                break;
            default:
                break;
        }
    }
}
