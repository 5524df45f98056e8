/*
 * Keeps the bottom menu in step with the shared home camera state reached through
 * App.getHomeCamera(). While attached it sits on nine listener lists of that camera and turns each
 * event into BottomMenuView calls: edit-mode changes move and scale the menu, aspect-ratio and
 * filter changes swap icon drawables, and capture events disable or re-enable the icons and run
 * the shutter animation. User actions go the other way, writing close mode, edit mode, timer and
 * capture requests to the camera. attach must come before initialize and any event, because they
 * all go through getView(), and detach must run to drop the registrations.
 */
package com.lanvivio.soda.ui.home.camera.bottom;

import com.lanvivio.soda.App;
import com.lanvivio.soda.events.GalleryEvents;
import com.lanvivio.soda.model.FilterInfo;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.base.BasePresenter;
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation;
import com.lanvivio.soda.ui.home.camera.CameraEventListener;

public class BottomMenuPresenter extends BasePresenter<BottomMenuView>
        implements CameraEventListener.IconsListener,
        CameraEventListener.EditModeListener,
        CameraEventListener.AspectRatioListener,
        CameraEventListener.FilterListener,
        CameraEventListener.CaptureListener,
        CameraEventListener.PhotoSavedListener,
        CameraEventListener.SaveErrorListener,
        CameraEventListener.CaptureFinishedListener,
        CameraEventListener.PhotoErrorListener {
    private static final String TAG = "b";

    @Override public void attach(BottomMenuView view) {
        // Each add below has a matching remove in detach.
        super.attach(view);

        App.getHomeCamera().getIconsListeners().add(this);
        App.getHomeCamera().getEditModeListeners().add(this);
        App.getHomeCamera().getAspectRatioListeners().add(this);
        App.getHomeCamera().getFilterListeners().add(this);
        App.getHomeCamera().getCaptureListeners().add(this);
        App.getHomeCamera().getPhotoSavedListeners().add(this);
        App.getHomeCamera().getSaveErrorListeners().add(this);
        App.getHomeCamera().getCaptureFinishedListeners().add(this);
        App.getHomeCamera().getPhotoErrorListeners().add(this);
    }

    @Override public void detach() {
        super.detach();

        App.getHomeCamera().getIconsListeners().remove(this);
        App.getHomeCamera().getEditModeListeners().remove(this);
        App.getHomeCamera().getAspectRatioListeners().remove(this);
        App.getHomeCamera().getFilterListeners().remove(this);
        App.getHomeCamera().getCaptureListeners().remove(this);
        App.getHomeCamera().getPhotoSavedListeners().remove(this);
        App.getHomeCamera().getSaveErrorListeners().remove(this);
        App.getHomeCamera().getCaptureFinishedListeners().remove(this);
        App.getHomeCamera().getPhotoErrorListeners().remove(this);
    }

    public void initialize() {
        // Reads the current aspect ratio, edit mode and unchecked-filter state once, so the first
        // icons match the camera before any change event arrives.
        final boolean isFullscreen = App.getHomeCamera().getAspectRatio().isFull();
        final boolean isFilterOpened = App.getHomeCamera().getEditMode().isOpen();
        final boolean newFilterExists = FilterInfo.getInstance().hasUnchecked();

        getView().setGalleryIcon(isFullscreen);
        getView().setFilterIcon(newFilterExists, isFilterOpened, isFullscreen);
        // Icons stay disabled until an onIconsChanged event arrives.
        getView().setIconsEnabled(false);
    }

    @Override public void onStart() {
        super.onStart();
        // Each start resets the bar to the main panel, even if the timer panel was showing when
        // the fragment paused.
        getView().showMain();
    }

    @Override public void onStop() {
        super.onStop();
    }

    public void syncLayoutToEditMode() {
        // Non-animated counterpart of onEditModeChanged, for positions that must be applied right
        // after layout.
        final boolean filterOpen = App.getHomeCamera().getEditMode().isOpen();
        getView().setTimerOpened(filterOpen);
        getView().setMainOpened(filterOpen, false);
        getView().setShutterScaled(filterOpen, false);
    }

    @Override public void onIconsChanged(boolean enabled) {
        getView().setIconsEnabled(enabled);
    }

    @Override public void onEditModeChanged(CameraOptions.EditMode mode) {
        // Takes the open state from the event's mode rather than from the camera, animates the
        // layout, and also refreshes the filter icon.
        final boolean isFullscreen = App.getHomeCamera().getAspectRatio().isFull();
        final boolean newFilterExists = FilterInfo.getInstance().hasUnchecked();

        getView().setTimerOpened(mode.isOpen());
        getView().setMainOpened(mode.isOpen(), true);
        getView().setShutterScaled(mode.isOpen(), true);
        getView().setFilterIcon(newFilterExists, mode.isOpen(), isFullscreen);
    }

    @Override public void onAspectRatioChanged(CameraOptions.AspectRatio ratio) {
        // The fullscreen flag comes from the new ratio; the other two flags are read from the
        // camera.
        final boolean isFilterOpened = App.getHomeCamera().getEditMode().isOpen();
        final boolean newFilterExists = FilterInfo.getInstance().hasUnchecked();

        getView().setGalleryIcon(ratio.isFull());
        getView().setFilterIcon(newFilterExists, isFilterOpened, ratio.isFull());
    }

    @Override public void onFilterChanged(int selected, Filter filter, FilterNavigation.Direction direction) {
        // The selected index, filter and direction are ignored; only the filter icon is refreshed,
        // and the unchecked-filter flag is read again each time.
        final boolean isFilterOpened = App.getHomeCamera().getEditMode().isOpen();
        final boolean isFullscreen = App.getHomeCamera().getAspectRatio().isFull();
        final boolean newFilterExists = FilterInfo.getInstance().hasUnchecked();

        getView().setFilterIcon(newFilterExists, isFilterOpened, isFullscreen);
    }

    @Override public void onCaptureStarted(boolean fromTimer) {
        // Icons stay disabled until a finish, photo failure or save error re-enables them; the
        // timer panel appears only when a timer is set, and fromTimer is not consulted.
        getView().setIconsEnabled(false);
        getView().startShutterAnimation();

        if (!App.getHomeCamera().getTimerMode().isZero()) {
            getView().showTimer();
        }
    }

    @Override public void onPhotoSaved(String filePath) {
        // A completed save only returns to the main panel; icon state and the shutter animation
        // are left to the other end events.
        getView().showMain();
    }

    @Override public void onSaveError(String message) {
        // Unlike the other end events, this one leaves the visible panel unchanged.
        getView().setIconsEnabled(true);
        getView().stopShutterAnimation();
    }

    @Override public void onCaptureFinished() {
        getView().showMain();
        getView().setIconsEnabled(true);
        getView().stopShutterAnimation();
    }

    @Override public void onPhotoFailed(String message) {
        // Same reset as a finished capture.
        getView().showMain();
        getView().setIconsEnabled(true);
        getView().stopShutterAnimation();
    }

    public void openGallery() {
        // Sets the close mode to CLOSE and records the event using the host context; the fragment
        // then opens the gallery.
        App.getHomeCamera().setCloseMode(CameraOptions.CloseMode.CLOSE);
        GalleryEvents.Companion.trackGallery(getView().getHostContext());
    }

    public void onShutterClick(boolean isLongClick) {
        // Close mode is set before capture is requested; with a non-zero timer the edit mode is
        // then set to CLOSE as well, while an immediate capture leaves edit mode as it is.
        App.getHomeCamera().setCloseMode(CameraOptions.CloseMode.CLOSE);

        App.getHomeCamera().capture(isLongClick);

        if (!App.getHomeCamera().getTimerMode().isZero()) {
            App.getHomeCamera().setEditMode(CameraOptions.EditMode.CLOSE);
        }
    }

    public void openFilterMenu() {
        // Writes the toggled edit mode back to the camera.
        CameraOptions.EditMode mode = App.getHomeCamera().getEditMode().toggle();
        App.getHomeCamera().setEditMode(mode);
    }

    public void toggleTimer() {
        App.getHomeCamera().toggleTimer();
    }
}
