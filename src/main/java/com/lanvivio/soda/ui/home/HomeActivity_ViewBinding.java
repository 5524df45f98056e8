/*
 * Binds HomeActivity's root view, camera container and the two permission rationale labels from a
 * source view, and clears them on unbind. It attaches no listeners; unbind only nulls the fields
 * and may run once.
 */
package com.lanvivio.soda.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // The root view is bound as a plain View, so no type cast is checked for it.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.cameraContainer = Utils.findRequiredViewAsType(source, R.id.home_camera_container, "field 'cameraContainer'", FrameLayout.class);
    target.permissionRationalTitle = Utils.findRequiredViewAsType(source, R.id.permission_rational_title, "field 'permissionRationalTitle'", TextView.class);
    target.permissionRationalDesc = Utils.findRequiredViewAsType(source, R.id.permission_rational_desc, "field 'permissionRationalDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A cleared target shows unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.cameraContainer = null;
    target.permissionRationalTitle = null;
    target.permissionRationalDesc = null;
  }
}
