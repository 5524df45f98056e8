/*
 * Filter-menu presenter for editing a photo, working on the FilterManager that getOriginal returns
 * and on a shared PhotoModel. It joins six of the model's listener lists on attach and leaves them
 * on detach. Taps that pass the base check update the model's filter params, clear its saved path
 * and go out through notifyFilterChanged. Intensity also travels through the model and comes back
 * in onIntensityChanged before reaching the view and manager. Closing edit mode resets the
 * manager, reloads the menu and hides the slider.
 */
package com.lanvivio.soda.ui.filter.menu.presenter;

import android.view.animation.AlphaAnimation;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.events.AdjustEvent;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.filter.menu.FilterMenuView;
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation;
import com.lanvivio.soda.ui.photo.common.PhotoModel;

public class PhotoFilterPresenter extends FilterMenuPresenter
        implements PhotoModel.IntensityListener,
        PhotoModel.ModeListener,
        PhotoModel.FilterListener,
        PhotoModel.SaveErrorListener,
        PhotoModel.SavePathListener,
        PhotoModel.PathListener {

    private static final String TAG = "c";

    /**
     * Read once when the class is initialized, so every instance shares the same model.
     */
    private static final PhotoModel photoManager = App.getPhotoCommon();

    @Override
    public void attach(FilterMenuView view) {
        super.attach(view);

        photoManager.getModeListeners().add(this);
        photoManager.getIntensityListeners().add(this);
        photoManager.getFilterListeners().add(this);
        photoManager.getPathListeners().add(this);
        photoManager.getSavePathListeners().add(this);
        photoManager.getSaveErrorListeners().add(this);
    }

    @Override
    public void detach() {
        super.detach();

        photoManager.getModeListeners().remove(this);
        photoManager.getIntensityListeners().remove(this);
        photoManager.getFilterListeners().remove(this);
        photoManager.getPathListeners().remove(this);
        photoManager.getSavePathListeners().remove(this);
        photoManager.getSaveErrorListeners().remove(this);
    }

    @Override
    protected void updateFilterState() {
        // resetOriginal runs on each attach and in resetSlider, so the manager is reset every
        // time.
        FilterManager.getOriginal();
        FilterManager.resetOriginal();
    }

    @Override
    public void reloadFilters() {
        super.reloadFilters();

        //update photo common to original state
        CameraOptions.FilterParams originParams = CameraOptions.FilterParams.createDefault().disable();
        photoManager.setParams(originParams);
    }

    @Override
    public void setupSlider() {
        super.setupSlider();
    }

    @Override
    public boolean shouldSelectFilter(Filter tappedFilter, int tappedIndex, int currentIndex, boolean duplicateTap) {
        boolean fromPresenter = super.shouldSelectFilter(tappedFilter, tappedIndex, currentIndex, duplicateTap);

        if (fromPresenter == false) {
            return false;
        }

        CameraOptions.FilterParams currentParams = photoManager.getParams();

        // An original filter disables the model's params; any other filter re-enables them only if
        // they were disabled.
        if (tappedFilter.getType().isOriginal()) {
            photoManager.setParams(currentParams.disable());
        } else if (currentParams.isDisabled()) {
            photoManager.setParams(currentParams.enable());
        }

        // Reset the saved path
        photoManager.setSavedPath("");

        // Data Changes (call listeners)
        photoManager.notifyFilterChanged(currentIndex, tappedFilter, directionBetween(tappedIndex, currentIndex));

        // Analytics
        AdjustEvent.AdjustEventLogger.logAdjustNickname(getView().getHostContext(), tappedFilter.getNickname());

        return true;
    }

    @Override
    protected FilterManager getFilterManager() {
        return FilterManager.getOriginal();
    }

    @Override
    public void showCoachMark() {
        getView().showCoachMark(App.getResourceString(R.string.coach_mark));
    }

    @Override
    public void setIntensity(int intensity) {
        // Intensity goes out through the model, and it comes back in onIntensityChanged.
        photoManager.notifyIntensityChanged(intensity);
    }

    @Override
    public void onModeChanged(CameraOptions.EditMode editMode) {
        if (editMode.isOpen()) {
            // Fades the menu in from alpha 0 to 1 over 300 ms when edit mode opens.
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);

            getView().showAnimation(animation);
        } else {
            // The reset runs before hiding, so the next opening shows the rebuilt menu.
            resetSlider();
            getView().hideSlider(false);
            getView().hideAnimation(null);
        }
    }

    @Override
    public void onIntensityChanged(int intensity) {
        getView().onSliderProgressChanged(intensity);

        // The view shows the new value before the manager applies it.
        getFilterManager().setIntensity(intensity);
    }

    @Override
    public void onFilterChanged(int index, Filter filter, FilterNavigation.Direction direction) {
        getView().onSliderProgressChanged((int) (currentIntensity() * 100f));
        getView().scrollToItem(index, true);
    }

    @Override
    public void onSavePathChanged(String path) {
        getView().setSliderEnabled(true);
    }

    @Override
    public void onSaveFailed(String path, String error) {
        // A failed save is handled like a new save path, which enables the slider again.
        onSavePathChanged(path);
    }

    @Override
    public void onPathChanged(String path) {
        // A new photo path disables the slider until a save path or a failed save enables it
        // again.
        getView().setSliderEnabled(false);
    }

    @Override
    public boolean onNextRequested(boolean accountForOffscreenFilters) {
        // Short-circuits: with the flag false the base method is not called, the selection does
        // not move and false is returned.
        return accountForOffscreenFilters && super.onNextRequested(true);
    }

    @Override
    public boolean onPreviousRequested(boolean accountForOffscreenFilters) {
        return accountForOffscreenFilters && super.onPreviousRequested(true);
    }

    private void resetSlider() {
        // Order matters: the manager is reset, its selected index read, then the menu is rebuilt
        // with that index and the params disabled; the slider and scroll position follow.
        updateFilterState();
        syncSelectedIndex();
        reloadFilters();

        getView().onSliderProgressChanged((int) (currentIntensity() * 100f));
        getView().scrollToItem(0, false);
    }
}
