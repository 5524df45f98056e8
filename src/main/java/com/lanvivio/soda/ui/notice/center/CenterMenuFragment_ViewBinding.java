/*
 * Binds the notice web view of a CenterMenuFragment after the base fragment binding has run for
 * the same target. unbind throws if the bindings were already cleared; otherwise it clears the
 * fragment's field and then lets the base class release its own bindings.
 */
package com.lanvivio.soda.ui.notice.center;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class CenterMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CenterMenuFragment target;

  public CenterMenuFragment_ViewBinding(CenterMenuFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    target.notice = Utils.findRequiredViewAsType(source, R.id.notice_center_view, "field 'notice'", WebView.class);
  }

  @Override
  public void unbind() {
    CenterMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notice = null;

    super.unbind();
  }
}
