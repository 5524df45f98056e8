/*
 * Filter-menu presenter for the live camera, working on the FilterManager that getBlossom returns.
 * On attach it registers with five listener lists of the home camera and on detach it removes
 * itself from the same lists. A tap that passes the base check turns the camera's filter params
 * off for an original filter, or back on if they were off, then goes out through
 * notifyFilterChanged, and the camera's call to onFilterChanged moves the slider and scrolls the
 * menu. The slider is disabled when a capture starts and enabled again when a photo update
 * arrives.
 */
package com.lanvivio.soda.ui.filter.menu.presenter;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.events.FilterEvent;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.filter.menu.FilterMenuView;
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation;
import com.lanvivio.soda.ui.home.camera.CameraEventListener;

public class CameraFilterPresenter extends FilterMenuPresenter
        implements CameraEventListener.AspectRatioListener,
        CameraEventListener.FilterListener,
        CameraEventListener.ParamsListener,
        CameraEventListener.ModeListener,
        CameraEventListener.CaptureListener {

    private static final String TAG = "b";

    @Override
    public void attach(FilterMenuView view) {
        super.attach(view);

        App.getHomeCamera().getAspectRatioListeners().add(this);
        App.getHomeCamera().getFilterListeners().add(this);
        App.getHomeCamera().getParamsListeners().add(this);
        App.getHomeCamera().getModeListeners().add(this);

        App.getHomeCamera().getCaptureListeners().add(this);
    }

    @Override
    public void detach() {
        super.detach();

        App.getHomeCamera().getAspectRatioListeners().remove(this);
        App.getHomeCamera().getFilterListeners().remove(this);
        App.getHomeCamera().getParamsListeners().remove(this);
        App.getHomeCamera().getModeListeners().remove(this);

        App.getHomeCamera().getCaptureListeners().remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reuses the photo-updated handler so the slider is enabled every time the presenter
        // starts.
        onPhotoUpdated(null);
    }

    @Override
    protected void updateFilterState() {
        // Only calls getBlossom and discards the result; the base attach runs this before reading
        // the selected index.
        FilterManager.getBlossom();
    }

    @Override
    protected FilterManager getFilterManager() {
        return FilterManager.getBlossom();
    }

    @Override
    public void showCoachMark() {
        getView().showCoachMark(App.getResourceString(R.string.coach_mark));
    }

    @Override
    public void setupSlider() {
        super.setupSlider();
    }

    @Override
    public boolean shouldSelectFilter(Filter tappedFilter, int tappedIndex, int currentIndex, boolean duplicateTap) {
        // The base call also refreshes selectedIndex and may hide or toggle the slider.
        boolean fromPresenter = super.shouldSelectFilter(tappedFilter, tappedIndex, currentIndex, duplicateTap);

        // The base call reported a no-op, so no selection is made here either.
        if (fromPresenter == false) {
            return false;
        }

        CameraOptions.FilterParams currentParams = App.getHomeCamera().getFilterParams();

        // An original filter disables the camera's filter params; any other filter re-enables them
        // only if they were disabled.
        if (tappedFilter.getType().isOriginal()) {
            App.getHomeCamera().setFilterParams(currentParams.disable());
        } else if (currentParams.isDisabled()) {
            App.getHomeCamera().setFilterParams(currentParams.enable());
        }

        // Data Changes (call listeners)
        App.getHomeCamera().notifyFilterChanged(currentIndex, tappedFilter, directionBetween(tappedIndex, currentIndex));

        //Analytics
        FilterEvent.FilterEventLogger.logNickname(getView().getHostContext(), tappedFilter.getNickname());

        return true;
    }

    @Override
    public void setIntensity(int intensity) {
        getView().onSliderProgressChanged(intensity);
        // Intensity goes to the view and the FilterManager directly, not through a model as in the
        // photo presenter.
        getFilterManager().setIntensity(intensity);
    }

    @Override
    public void onFilterChanged(int index, Filter filter, FilterNavigation.Direction direction) {
        // The slider shows the mix level as a percentage, e.g. 0.75 gives 75; the cast truncates,
        // so 0.756 gives 75.
        getView().onSliderProgressChanged((int) (currentIntensity() * 100f));
        getView().scrollToItem(index, true);
    }

    @Override
    public void onCaptureStarted(boolean fromTimer) {
        // The slider is disabled while a picture is taken.
        getView().setSliderEnabled(false);
    }

    @Override
    public void onAspectRatioChanged(CameraOptions.AspectRatio aspectRatio) {
    }

    @Override
    public void onPhotoUpdated(String path) {
        // The path argument is not read, which is why onStart can pass null.
        getView().setSliderEnabled(true);
    }

    @Override
    public void showSlider() {
        getView().setSliderEnabled(true);
    }

}
