/*
 * Connects FilterMenuViewHolder's public view fields to the views of a row layout and releases
 * them again. The constructor looks up each of the seven ids in the source view and casts it;
 * findRequiredViewAsType throws if a view is missing or of the wrong type, naming the field in the
 * message. unbind clears the target and every field, and a second call throws because the target
 * is already null.
 */
package com.lanvivio.soda.ui.filter.menu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.filter.menu.FilterSelectShadowView;

public class FilterMenuViewHolder_ViewBinding implements Unbinder {
  private FilterMenuViewHolder target;

  public FilterMenuViewHolder_ViewBinding(FilterMenuViewHolder target, View source) {
    this.target = target;

    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.filter_item_container, "field 'itemContainer'", ViewGroup.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.filter_item_icon, "field 'icon'", ImageView.class);
    target.originMark = Utils.findRequiredViewAsType(source, R.id.filter_item_icon_original_mark, "field 'originMark'", ImageView.class);
    target.selectShadow = Utils.findRequiredViewAsType(source, R.id.filter_item_icon_select_shadow, "field 'selectShadow'", FilterSelectShadowView.class);
    target.filterName = Utils.findRequiredViewAsType(source, R.id.filter_item_name, "field 'filterName'", TextView.class);
    target.cloud = Utils.findRequiredViewAsType(source, R.id.filter_item_cloud, "field 'cloud'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.filter_item_badge, "field 'badge'", ImageView.class);
  }

  @Override
  public void unbind() {
    FilterMenuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind stops at the null check above.
    this.target = null;

    target.itemContainer = null;
    target.icon = null;
    target.originMark = null;
    target.selectShadow = null;
    target.filterName = null;
    target.cloud = null;
    target.badge = null;
  }
}
