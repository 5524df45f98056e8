/*
 * Binds HelpActivity's title and description views and wires debounced clicks for the back and
 * help-link buttons. The constructor fills the activity's fields and keeps the clickable views so
 * unbind can detach their listeners; unbind may run only once and throws on a second call.
 */
package com.lanvivio.soda.ui.help;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View backView;

  private View buttonView;

  /**
   * Every lookup is required, so a layout missing any of these ids fails here rather than later.
   */
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.help_top_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.help_desc, "field 'desc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_move_back, "method 'onMoveBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler takes no View, so the clicked view passed to doClick is not forwarded.
        target.onMoveBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_button, "method 'onDescriptionAndResourceClick'");
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDescriptionAndResourceClick();
      }
    });
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    // Guards against a second unbind after the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.desc = null;

    // Clearing the listeners drops their references to the activity so it is not kept alive by its
    // views.
    backView.setOnClickListener(null);
    backView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
