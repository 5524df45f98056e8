/*
 * Binds the settings top bar's back button. The constructor finds the required view and sends its
 * debounced clicks to onMoveBackClick. unbind removes that listener and drops both references,
 * then lets the base class unbind.
 */
package com.lanvivio.soda.ui.setting.top;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class TopMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TopMenuFragment target;

  private View moveBackView;

  public TopMenuFragment_ViewBinding(final TopMenuFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setting_top_move_back, "method 'onMoveBackClick'");
    moveBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is null after the first unbind, so a second call throws instead of touching a
    // released view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    moveBackView.setOnClickListener(null);
    moveBackView = null;

    super.unbind();
  }
}
