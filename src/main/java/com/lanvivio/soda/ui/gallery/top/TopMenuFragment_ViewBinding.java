/*
 * Binds TopMenuFragment's views and click handlers from a source view and releases them on unbind.
 * The constructor looks up each required view, assigns it to the fragment's fields, and attaches
 * debounced listeners for the close button and the item container. unbind reverses this once,
 * clearing fields and listeners, and fails if called twice. The base binding is set up first and
 * released last.
 */
package com.lanvivio.soda.ui.gallery.top;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class TopMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TopMenuFragment target;

  private View itemContainerView;

  private View closeView;

  public TopMenuFragment_ViewBinding(final TopMenuFragment target, View source) {
    // The base class binding is set up before this one's fields, and released after them in
    // unbind.
    super(target, source.getContext());

    this.target = target;

    View view;
    target.folderNameView = Utils.findRequiredViewAsType(source, R.id.gallery_top_folder_name, "field 'folderNameView'", TextView.class);
    target.numberView = Utils.findRequiredViewAsType(source, R.id.gallery_top_nums, "field 'numberView'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.gallery_top_arrow, "field 'arrow'", ImageView.class);
    // The close view is needed both as a field and as a click source, so it is found once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.gallery_top_close, "field 'close' and method 'onCloseClicked'");
    target.close = Utils.castView(view, R.id.gallery_top_close, "field 'close'", ImageView.class);
    closeView = view;
    // ButterKnife's debouncing listener ignores a click that comes right after another, so a
    // double tap fires one close.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked(v);
      }
    });
    // The container has no field; it is kept only so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.gallery_top_item_container, "method 'onItemContainerClicked'");
    itemContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemContainerClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    TopMenuFragment target = this.target;
    // A null target means unbind already ran; a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.folderNameView = null;
    target.numberView = null;
    target.arrow = null;
    target.close = null;

    // Listeners are removed so the views no longer hold references back to the fragment.
    closeView.setOnClickListener(null);
    closeView = null;
    itemContainerView.setOnClickListener(null);
    itemContainerView = null;

    super.unbind();
  }
}
