/*
 * Holds the views of one filter-menu row and draws a Filter into them. bind sets everything: icon
 * from the thumbnail cache, origin mark, selection shadow, name and its color, cloud and badge.
 * updateSelection is the lighter path for selection changes and redraws only the shadow, name and
 * badge, relying on the original flag left by the last full bind. A row counts as selected when
 * its layout position equals the index passed in.
 */
package com.lanvivio.soda.ui.filter.menu.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvivio.soda.R;
import com.lanvivio.soda.model.FilterInfo;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.glide.ThumbnailCache;
import com.lanvivio.soda.ui.filter.menu.FilterSelectShadowView;

public class FilterMenuViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.filter_item_container)
    public ViewGroup itemContainer;

    @BindView(R.id.filter_item_icon)
    public ImageView icon;

    @BindView(R.id.filter_item_icon_original_mark)
    public ImageView originMark;

    @BindView(R.id.filter_item_icon_select_shadow)
    public FilterSelectShadowView selectShadow;

    @BindView(R.id.filter_item_name)
    public TextView filterName;

    @BindView(R.id.filter_item_cloud)
    public ImageView cloud;

    @BindView(R.id.filter_item_badge)
    public ImageView badge;

    /**
     * Whether the last bound filter has an original type; read by the origin mark and by the
     * selection shadow, including during updateSelection.
     */
    private boolean original;

    public FilterMenuViewHolder(View itemView) {
        super(itemView);
        // The fields are filled here, so the container already exists for setClipToOutline below.
        ButterKnife.bind(this, itemView);
        // Clips the row's content to the container's outline.
        itemContainer.setClipToOutline(true);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        itemView.setOnClickListener(clickListener);
    }

    public void bind(Filter filter, int selectedIndex) {
        original = filter.getType().isOriginal();

        bindIcon(filter);
        updateOriginMark();
        updateSelectShadow(selectedIndex);
        bindName(filter, selectedIndex);
        updateCloud(filter);
        updateBadge(filter);
    }

    public void updateSelection(Filter filter, int selectedIndex) {
        updateSelectShadow(selectedIndex);
        bindName(filter, selectedIndex);
        updateBadge(filter);
    }

    private void bindIcon(Filter filter) {
        icon.setImageBitmap(ThumbnailCache.INSTANCE.getThumbnail(filter.getNickname()));
    }

    private void updateOriginMark() {
        originMark.setVisibility(original ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateSelectShadow(int selectedIndex) {
        // Selected when this row's layout position equals selectedIndex, e.g. row 2 with
        // selectedIndex 2; the shadow also receives the original flag.
        selectShadow.updateVisibility(getLayoutPosition() == selectedIndex, original);
    }

    private void bindName(Filter filter, int selectedIndex) {
        filterName.setText(filter.getNickname());
        // The selected row's name is white, every other row's is gray.
        filterName.setTextColor(getLayoutPosition() == selectedIndex
                ? ContextCompat.getColor(itemView.getContext(), R.color.colorWhite)
                : ContextCompat.getColor(itemView.getContext(), R.color.picnicFilterGray));
    }

    private void updateCloud(Filter filter) {
        // Original and Tint hide the cloud and Sky shows it; a type not listed here leaves the
        // visibility from an earlier bind in place.
        switch (filter.getType()) {
            case Original:
            case Tint:
                cloud.setVisibility(View.INVISIBLE);
                break;
            case Sky:
                cloud.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateBadge(Filter filter) {
        // The badge stays visible for as long as FilterInfo reports the filter as unchecked.
        badge.setVisibility(FilterInfo.getInstance().isUnchecked(filter)
                ? View.VISIBLE
                : View.INVISIBLE);
    }

}
