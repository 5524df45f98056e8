/*
 * Drives the filter menu between a FilterManager chosen by the subclass, the adapter through its
 * two contract interfaces, and the view. attach lets the subclass prepare its manager, copies the
 * manager's selected index and snapshots the unchecked filter names. reloadFilters rebuilds the
 * adapter list in the manager's name order and selects that index without notifying. The adapter
 * setters have to run before reloadFilters, next/previous or a later refreshFilterNames, since
 * these use them.
 */
package com.lanvivio.soda.ui.filter.menu.presenter;

import android.util.Pair;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.model.FilterInfo;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.ui.base.BasePresenter;
import com.lanvivio.soda.ui.filter.menu.FilterMenuView;
import com.lanvivio.soda.ui.filter.menu.adapter.FilterMenuAdapterContract;
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared filter-menu logic; subclasses pick the FilterManager through getFilterManager and decide
 * how intensity is applied.
 */
public abstract class FilterMenuPresenter extends BasePresenter<FilterMenuView> {

    private static final String TAG = "a";

    //region defaults
    protected static final Pair<Float, Float> defaultRange = new Pair<>(0.161f, 0.540f);
    protected static final Pair<Float, Float> alternateRange = new Pair<>(0.195f, 0.574f);
    //endregion

    //region variables
    protected FilterMenuAdapterContract.AdapterUpdates adapterUpdates;
    protected FilterMenuAdapterContract.AdapterControls adapterControls;
    /**
     * Index of the manager's selected filter, refreshed in attach, syncSelectedIndex and
     * shouldSelectFilter, and handed to the adapter by selectAdapterItem.
     */
    protected int selectedIndex;
    //endregion

    private List<String> previousFilterNames;

    public void setAdapterUpdates(FilterMenuAdapterContract.AdapterUpdates adapterUpdates) {
        this.adapterUpdates = adapterUpdates;
    }

    public void setAdapterControls(FilterMenuAdapterContract.AdapterControls adapterControls) {
        this.adapterControls = adapterControls;
    }

    @Override
    public void attach(FilterMenuView view) {
        super.attach(view);

        // Runs first so syncSelectedIndex reads the manager as the subclass has just prepared or
        // reset it.
        updateFilterState();
        syncSelectedIndex();

        refreshFilterNames();
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshFilterNames();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected abstract void updateFilterState();

    public void setupSlider() {
        getView().setSliderY(App.getPixelSize(R.dimen.filter_slider_container_start_offset));

        // Mix level scaled to percent for the slider, then the menu jumps to the selected row
        // without animation.
        getView().onSliderProgressChanged((int) (currentIntensity() * 100f));
        getView().scrollToItem(selectedIndex, false);
    }

    public abstract void setIntensity(int intensity);

    public void reloadFilters() {
        populateAdapter();
        selectAdapterItem();
    }

    public boolean shouldSelectFilter(Filter tappedFilter, int tappedIndex, int currentIndex, boolean duplicateTap) {
        selectedIndex = getFilterManager().getSelectedFilter().first;
        Filter selectedFilter = getFilterManager().getSelectedFilter().second;

        // Four cases: both original gives no selection; tapped original hides the slider and
        // selects; same nickname toggles the slider without selecting; anything else selects.
        if (selectedFilter.getType().isOriginal() && tappedFilter.getType().isOriginal()) {
            // Selected & tapped filters are both original, do nothing
            return false;
        } else if (tappedFilter.getType().isOriginal()) {
            getView().hideSlider(false);
            return true;
        } else if (tappedFilter.getNickname().equals(selectedFilter.getNickname())) {
            getView().toggleSlider();
            return false;
        }
        return true;
    }

    public abstract void showCoachMark();

    protected abstract com.lanvivio.soda.effect.filters.FilterManager getFilterManager();

    public boolean onNextRequested(boolean accountForOffscreenFilters) {
        // The flag is not read here; the adapter wraps around, so this always reports that it
        // moved.
        adapterControls.next();
        return true;
    }

    public boolean onPreviousRequested(boolean accountForOffscreenFilters) {
        adapterControls.previous();
        return true;
    }

    protected void syncSelectedIndex() {
        selectedIndex = getFilterManager().getSelectedFilter().first;
    }

    protected void populateAdapter() {
        ArrayList<Filter> filters = new ArrayList<>();
        for (String name : getFilterManager().getFilterNames()) {
            // Filters come out in the order of getFilterNames, each looked up in the filter map,
            // so each name is expected to be present there.
            filters.add(getFilterManager().getFilterMap().get(name).second);
        }
        // Clearing first keeps a reload from appending to the old list.
        adapterUpdates.onFiltersCleared();
        adapterUpdates.onFiltersLoaded(filters);

        getView().scrollToItem(0, false);
    }

    protected void selectAdapterItem() {
        // With notify false the adapter's listener is not told and the filter is not marked
        // checked.
        adapterControls.select(selectedIndex, false);
    }

    protected FilterNavigation.Direction directionBetween(int previous, int next) {
        FilterNavigation.Direction direction = FilterNavigation.Direction.NEXT_FILTER;
        // Only the sign of next minus previous matters: PREVIOUS_FILTER when next is lower,
        // otherwise NEXT_FILTER, including equal indexes; e.g. previous 3 and next 1 give -2 and
        // PREVIOUS_FILTER.
        int result = next - previous;

        if (result == 0) {
            // same filter selected
            direction = FilterNavigation.Direction.NEXT_FILTER;
        } else if (Math.abs(result) == 1) {
            if (next < previous) {
                // previous filter selected
                direction = FilterNavigation.Direction.PREVIOUS_FILTER;
            } else if (next > previous) {
                // next filter selected
                direction = FilterNavigation.Direction.NEXT_FILTER;
            }
        } else {
            if (next < previous) {
                direction = FilterNavigation.Direction.PREVIOUS_FILTER;
            } else {
                direction = FilterNavigation.Direction.NEXT_FILTER;
            }
        }

        return direction;
    }

    protected float currentIntensity() {
        // A fraction; callers multiply it by 100 for the slider.
        return getFilterManager().getSelectedFilter().second.getMixLevel();
    }

    protected void refreshFilterNames() {
        // Notify the adapter about filters that are no longer unchecked
        if (previousFilterNames == null) {
            previousFilterNames = FilterInfo.getInstance().getUncheckedFilterNames();
        } else if (previousFilterNames.size() > 0) {
            List<String> latestUncheckedFilters = FilterInfo.getInstance().getUncheckedFilterNames();
            // Leaves the names that were unchecked before and are not now, e.g. [A, B, C] against
            // [B] leaves [A, C], whose rows are then rebound.
            previousFilterNames.removeAll(latestUncheckedFilters);
            List<String> filtersToUpdate = previousFilterNames;

            previousFilterNames = latestUncheckedFilters;

            for (String name : filtersToUpdate) {
                adapterUpdates.onFilterChanged(name);
            }
        }
    }
}
