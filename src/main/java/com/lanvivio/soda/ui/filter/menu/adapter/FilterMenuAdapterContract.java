/*
 * Splits the adapter's API in two: AdapterUpdates changes the filter list, AdapterControls moves
 * the selection, and the presenter holds each separately.
 */
package com.lanvivio.soda.ui.filter.menu.adapter;

import java.util.ArrayList;

import com.lanvivio.soda.data.model.Filter;

public interface FilterMenuAdapterContract {

    interface AdapterControls {
        void select(int index, boolean notify);
        void previous();
        void next();
    }

    interface AdapterUpdates {
        void onFiltersLoaded(ArrayList<Filter> filters);
        void onFiltersCleared();
        void onFilterChanged(String filterName);
    }

}
