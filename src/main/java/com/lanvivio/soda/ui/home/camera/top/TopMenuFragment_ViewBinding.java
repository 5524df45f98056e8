/*
 * Binds TopMenuFragment's five bar icons and their click handlers from an inflated view, and
 * releases them in unbind. For each id it finds the view, casts it to ImageView, stores it on the
 * fragment, and keeps the raw view here. It then installs a click listener that calls the matching
 * fragment method. A second pass over the same ids fills the icons list used for bulk updates.
 */
package com.lanvivio.soda.ui.home.camera.top;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

/** Generated class from Butter Knife. Do not modify! */
public class TopMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The bindings are released once this is null, so unbind can only succeed once.
   */
  private TopMenuFragment target;

  private View skyView;
  private View rotateView;
  private View moreView;
  private View aspectRatioView;
  private View closeView;

  public TopMenuFragment_ViewBinding(final TopMenuFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    View view;
    // findRequiredView throws if the inflated layout has no view with this id; the message names
    // the field and method.
    view = Utils.findRequiredView(source, R.id.top_menu_sky, "field 'sky' and method 'onSkyClick'");
    target.sky = Utils.castView(view, R.id.top_menu_sky, "field 'sky'", ImageView.class);
    skyView = view;
    // DebouncingOnClickListener ignores taps until it re-enables itself on the next main-thread
    // pass, so fast repeats do not double-toggle.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_menu_rotate, "field 'rotate' and method 'onRotateClick'");
    target.rotate = Utils.castView(view, R.id.top_menu_rotate, "field 'rotate'", ImageView.class);
    rotateView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRotateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_menu_more_menu, "field 'more' and method 'onMoreMenuClick'");
    target.more = Utils.castView(view, R.id.top_menu_more_menu, "field 'more'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_menu_aspect_ratio, "field 'aspectRatio' and method 'onAspectRatioClick'");
    target.aspectRatio = Utils.castView(view, R.id.top_menu_aspect_ratio, "field 'aspectRatio'", ImageView.class);
    aspectRatioView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAspectRatioClick();
      }
    });
    // The back-button id fills the field close and routes to onCloseClick.
    view = Utils.findRequiredView(source, R.id.top_menu_back, "field 'close' and method 'onCloseClick'");
    target.close = Utils.castView(view, R.id.top_menu_back, "field 'close'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    // Holds the same five view objects as the single fields, in sky, rotate, more, aspect ratio,
    // back order.
    target.icons = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.top_menu_sky, "field 'icons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.top_menu_rotate, "field 'icons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.top_menu_more_menu, "field 'icons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.top_menu_aspect_ratio, "field 'icons'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.top_menu_back, "field 'icons'", ImageView.class));
  }

  @Override
  public void unbind() {
    TopMenuFragment target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sky = null;
    target.rotate = null;
    // Nulling more here is the case that the null check in setMoreMenuState guards against.
    target.more = null;
    target.aspectRatio = null;
    target.close = null;
    target.icons = null;

    // Listeners are removed through the views kept here, since the fragment's fields are already
    // null.
    skyView.setOnClickListener(null);
    skyView = null;
    rotateView.setOnClickListener(null);
    rotateView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    aspectRatioView.setOnClickListener(null);
    aspectRatioView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    super.unbind();
  }
}
