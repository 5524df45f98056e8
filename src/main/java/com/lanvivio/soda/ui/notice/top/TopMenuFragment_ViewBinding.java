/*
 * Wires the back button in a TopMenuFragment's layout to onMoveBackClick through a debounced
 * listener, on top of the base fragment binding. unbind throws if called twice; otherwise it
 * removes the button's listener and then runs the base class unbind.
 */
package com.lanvivio.soda.ui.notice.top;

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
    // The required lookup fails at bind time if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.notice_top_move_back, "method 'onMoveBackClick'");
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    moveBackView.setOnClickListener(null);
    moveBackView = null;

    super.unbind();
  }
}
