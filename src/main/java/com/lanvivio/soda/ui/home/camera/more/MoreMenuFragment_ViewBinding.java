/*
 * Binds MoreMenuFragment's timer, flash and grid ImageViews and their click handlers from an
 * inflated view, and undoes all of it in unbind. Each icon is looked up by id, cast to ImageView,
 * stored on the fragment and given a click listener that calls the matching fragment method. The
 * raw views are kept here so their listeners can be removed later.
 */
package com.lanvivio.soda.ui.home.camera.more;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

/** Generated class from Butter Knife. Do not modify! */
public class MoreMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * A null value marks the bindings as already released.
   */
  private MoreMenuFragment target;

  private View timerView;
  private View flashView;
  private View gridView;

  public MoreMenuFragment_ViewBinding(final MoreMenuFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and names the field and method in the
    // message.
    view = Utils.findRequiredView(source, R.id.more_menu_timer, "field 'timer' and method 'onTimerClick'");
    target.timer = Utils.castView(view, R.id.more_menu_timer, "field 'timer'", ImageView.class);
    timerView = view;
    // DebouncingOnClickListener ignores further taps until it re-enables itself on the next
    // main-thread pass, so a fast double tap toggles once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.more_menu_flash, "field 'flash' and method 'onFlashClick'");
    target.flash = Utils.castView(view, R.id.more_menu_flash, "field 'flash'", ImageView.class);
    flashView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.more_menu_grid, "field 'grid' and method 'onGridClick'");
    target.grid = Utils.castView(view, R.id.more_menu_grid, "field 'grid'", ImageView.class);
    gridView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGridClick();
      }
    });
    // The icons list holds the same three views again, in timer, flash, grid order, for bulk
    // rotation and enabling.
    target.icons = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.more_menu_timer, "field 'icons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.more_menu_flash, "field 'icons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.more_menu_grid, "field 'icons'", ImageView.class));
  }

  @Override
  public void unbind() {
    MoreMenuFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timer = null;
    target.flash = null;
    target.grid = null;
    target.icons = null;

    // Listeners are removed through the kept views because the fragment's fields are already null
    // at this point.
    timerView.setOnClickListener(null);
    timerView = null;
    flashView.setOnClickListener(null);
    flashView = null;
    gridView.setOnClickListener(null);
    gridView = null;

    super.unbind();
  }
}
