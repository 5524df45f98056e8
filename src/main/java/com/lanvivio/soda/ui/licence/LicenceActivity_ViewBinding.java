/*
 * Binds a LicenceActivity to its layout. It stores the licence text view on the activity and wires
 * the back button to onMoveBackClick through a debounced listener. unbind clears that field and
 * the button's listener; a second call throws IllegalStateException.
 */
package com.lanvivio.soda.ui.licence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;

public class LicenceActivity_ViewBinding implements Unbinder {
  private LicenceActivity target;

  private View moveBackView;

  public LicenceActivity_ViewBinding(final LicenceActivity target, View source) {
    this.target = target;

    View view;
    // This fails immediately if the layout lacks a TextView with this id.
    target.desc = Utils.findRequiredViewAsType(source, R.id.licence_desc, "field 'desc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.licence_move_back, "method 'onMoveBackClick'");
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
    LicenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.desc = null;

    moveBackView.setOnClickListener(null);
    moveBackView = null;
  }
}
