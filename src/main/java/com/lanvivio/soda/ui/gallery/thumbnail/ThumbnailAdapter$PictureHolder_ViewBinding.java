/*
 * Connects a thumbnail holder to its inflated item layout. The constructor looks up the required
 * container and image views by id, and it resolves the fallback background color and placeholder
 * drawable through the source view's context. unbind clears the two view references and may run
 * only once, because a second call finds the target already null and throws.
 */
package com.lanvivio.soda.ui.gallery.thumbnail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;

public class ThumbnailAdapter$PictureHolder_ViewBinding implements Unbinder {
  private ThumbnailAdapter.PictureHolder target;

  public ThumbnailAdapter$PictureHolder_ViewBinding(ThumbnailAdapter.PictureHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.gallery_thumbnail_container, "field 'container'");
    target.pictureImage = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_image, "field 'pictureImage'", ImageView.class);
    Context context = source.getContext();
    target.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
    target.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_thumb_no_img);
  }

  @Override
  public void unbind() {
    ThumbnailAdapter.PictureHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.pictureImage = null;
  }
}
