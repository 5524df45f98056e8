/*
 * Connects an InfoActivity to its inflated layout. The constructor finds the version label and the
 * two buttons in the source view, stores the label on the activity, and installs click listeners
 * that call the activity's handlers. The button views are kept so that unbind can remove their
 * listeners, and unbind may run only once.
 */
package com.lanvivio.soda.ui.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;

public class InfoActivity_ViewBinding implements Unbinder {
  private InfoActivity target;

  private View moveBackView;

  private View openSourceLicenceView;

  public InfoActivity_ViewBinding(final InfoActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails at once if the layout has no view with this id or it is not a TextView; the
    // string names the field in that error.
    target.version = Utils.findRequiredViewAsType(source, R.id.program_info_version, "field 'version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.program_info_move_back, "method 'onMoveBackClick'");
    moveBackView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
    // pending, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.program_info_open_source_licence, "method 'onOpenSourceLicence'");
    openSourceLicenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenSourceLicence();
      }
    });
  }

  @Override
  public void unbind() {
    InfoActivity target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;

    moveBackView.setOnClickListener(null);
    moveBackView = null;
    openSourceLicenceView.setOnClickListener(null);
    openSourceLicenceView = null;
  }
}
