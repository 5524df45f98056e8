/*
 * Connects the thumbnail fragment to its layout on top of the base fragment binding. The
 * constructor looks up the required recycler, empty-state text and shadow frame by id. unbind
 * clears these views and then lets the base binding clear its own part. A second call throws,
 * because the target is already null.
 */
package com.lanvivio.soda.ui.gallery.thumbnail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class ThumbnailFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ThumbnailFragment target;

  public ThumbnailFragment_ViewBinding(ThumbnailFragment target, View source) {
    // The base binding receives only the context, not the source view.
    super(target, source.getContext());

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_recycler, "field 'recyclerView'", RecyclerView.class);
    target.zeroPictureText = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_no_picture, "field 'zeroPictureText'", TextView.class);
    target.shadowView = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_shadow, "field 'shadowView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ThumbnailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.zeroPictureText = null;
    target.shadowView = null;

    super.unbind();
  }
}
