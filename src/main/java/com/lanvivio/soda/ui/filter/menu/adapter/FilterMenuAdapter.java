/*
 * Supplies the RecyclerView rows of the filter menu from an in-memory list of Filter objects and
 * tracks which row is selected. The presenter fills and empties the list through the
 * AdapterUpdates methods and moves the selection through AdapterControls. Row taps and
 * previous/next all end in setSelectedIndex, which redraws only the old and new rows with a
 * SELECTION payload and then reports the change to the listener. The click flag blocks taps while
 * programmatic selection keeps working.
 */
package com.lanvivio.soda.ui.filter.menu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvivio.soda.R;
import com.lanvivio.soda.model.FilterInfo;
import com.lanvivio.soda.data.model.Filter;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class FilterMenuAdapter extends RecyclerView.Adapter
        implements FilterMenuAdapterContract.AdapterUpdates,
        FilterMenuAdapterContract.AdapterControls {

    private static final String TAG = "a";

    /**
     * Backing list that rows are bound from by index; filled through onFiltersLoaded and emptied
     * by onFiltersCleared.
     */
    private java.util.ArrayList<Filter> filters;
    private RequestManager glide;

    /**
     * Position of the selected row, starting at 0 and compared with each holder's layout position
     * when binding.
     */
    private int selectedIndex;
    /**
     * When false, row taps are ignored; previous, next and select still change the selection.
     */
    private boolean clickEnabled = true;

    private OnFilterSelectedListener listener;

    /**
     * Marks a partial rebind: SELECTION tells the payload bind path to refresh only selection
     * visuals instead of the whole row.
     */
    private enum PayloadType {
        SELECTION
    }

    public interface OnFilterSelectedListener {
        /**
         * Called after selectedIndex has been updated, with the old and new positions.
         */
        void onSelectionChanged(int previousIndex, int newIndex, boolean animated);
    }

    public FilterMenuAdapter(RequestManager glide, OnFilterSelectedListener onFilterSelectedListener) {
        this.glide = glide;
        this.filters = new java.util.ArrayList<>();
        this.selectedIndex = 0;
        this.listener = onFilterSelectedListener;
    }

    public java.util.ArrayList<Filter> getFilters() {
        return filters;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    //region ItemView Setup
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterViewHolder((FilterMenuViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindFilterViewHolderWithPayloads((FilterMenuViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createFilterViewHolder(viewGroup, viewType);
    }

    public FilterMenuViewHolder createFilterViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_menu_item, viewGroup, false);
        return new FilterMenuViewHolder(view);
    }

    /**
     * Full bind; the click handler selects this row with notify on, no animation, and marks the
     * filter as checked.
     */
    public void bindFilterViewHolder(FilterMenuViewHolder vh, int index) {
        vh.bind(filters.get(index), selectedIndex);
        vh.setClickListener((v) -> {
            if (!clickEnabled) return;
            selectAndNotify(index, true, false);
        });
    }

    public void bindFilterViewHolderWithPayloads(FilterMenuViewHolder vh, int index, List<Object> payloads) {
        // Only the first payload is examined; with no payloads or a foreign one, the default
        // adapter behaviour calls the two-argument onBindViewHolder and the row is fully rebound.
        if (payloads.size() > 0 && payloads.get(0) instanceof PayloadType) {
            switch ((PayloadType) payloads.get(0)) {
                case SELECTION:
                    vh.updateSelection(filters.get(index), selectedIndex);
                    break;
                default:
                    super.onBindViewHolder(vh, index, payloads);
                    break;
            }
        } else {
            super.onBindViewHolder(vh, index, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }
    //endregion

    //region Adapter Methods
    @Override
    public void onFiltersLoaded(java.util.ArrayList<Filter> filters) {
        // Appends to the current list; populateAdapter calls onFiltersCleared first, so a reload
        // replaces the old entries rather than adding to them.
        this.filters.addAll(filters);
    }

    @Override
    public void onFiltersCleared() {
        filters.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onFilterChanged(String filterName) {
        // Every row whose nickname matches is fully rebound, which refreshes its badge; with no
        // match nothing is redrawn.
        for (int i = 0; i < filters.size(); i++) {
            if (filterName.equals(filters.get(i).getNickname())) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void select(int index, boolean notify) {
        // Presenter-driven selection: no animation and the filter is not marked checked, while
        // notify decides whether the listener hears of it.
        setSelectedIndex(index, notify, false, false);
    }

    @Override
    public void previous() {
        int index = selectedIndex - 1;
        // Wraps from the first row to the last, e.g. with 5 items index 0 becomes -1 and then 4;
        // this expects at least one item.
        if (index == -1) index = getItemCount() - 1;
        selectAndNotify(index, true, true);
    }

    @Override
    public void next() {
        int index = selectedIndex + 1;
        // Wraps from the last row to the first, e.g. with 5 items index 4 becomes 5 and then 0.
        if (index == getItemCount()) index = 0;
        selectAndNotify(index, true, true);
    }

    /**
     * Selection path for taps and previous/next, which always marks the new filter as checked.
     */
    private void selectAndNotify(int index, boolean notify, boolean animated) {
        setSelectedIndex(index, notify, animated, true);
    }

    private void setSelectedIndex(int index, boolean notify, boolean animated, boolean markChecked) {
        int previousIndex = selectedIndex;
        // Both rows get the SELECTION payload; when old and new are the same row it is notified
        // twice.
        notifyItemChanged(previousIndex, PayloadType.SELECTION);
        notifyItemChanged(index, PayloadType.SELECTION);
        selectedIndex = index;

        // FilterInfo records the filter as checked, and the row's badge reads
        // FilterInfo.isUnchecked on its next bind.
        if (markChecked) FilterInfo.getInstance().markChecked(getFilters().get(selectedIndex));

        if (notify) listener.onSelectionChanged(previousIndex, index, animated);
    }
    //endregion

}
